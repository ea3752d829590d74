package cn.sybedor.android.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import cn.sybedor.android.app.SybedorApplication;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.aidl.IContactsSyncService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The system's contacts sync of an app account (type "cn.ksc.telephony", named as the signed-in
 * user): starts the contact sync of that user in KscService's contact sync service, once the
 * app's services are bound.
 */
public class KpSyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String LOG_TAG = "KpSyncAdapter";
    private static final long BIND_TIMEOUT_SECONDS = 30;

    public KpSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        SybedorApplication app = SybedorApplication.getInstance();
        if (app == null) {
            syncResult.stats.numIoExceptions++;
            return;
        }
        final CountDownLatch ready = new CountDownLatch(1);
        app.runWhenServiceReady(new Runnable() {
            @Override
            public void run() {
                ready.countDown();
            }
        });
        try {
            if (!ready.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                syncResult.stats.numIoExceptions++;
                return;
            }
            IContactsSyncService sync = app.getServiceProvider()
                    .getService(IContactsSyncService.class);
            if (sync == null) {
                syncResult.stats.numIoExceptions++;
                return;
            }
            sync.startManualSync(account.name);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Contacts sync of " + account.name + " failed", e);
            syncResult.stats.numIoExceptions++;
        }
    }
}
