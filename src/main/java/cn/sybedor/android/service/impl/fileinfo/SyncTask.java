package cn.sybedor.android.service.impl.fileinfo;

import android.net.Uri;
import android.os.Bundle;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;
import cn.sybedor.android.sdk.api.RemoteApi;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.utils.NetworkUtils;

/**
 * One sync of file metadata from the server for an account, run by the SyncHandler in priority
 * order (higher first). args "type" is the request's scope (1 own files, 2 shared ones). The net
 * mask is the kind of network the task ran on (the service's flags: 4 other/wifi, 2 roaming,
 * 1 mobile); off wifi only a part sync is done (down to the part-sync depth). New data that was left out (more pages or deeper folders)
 * is marked per mask, so the state isn't raised on an incomplete sync.
 */
abstract class SyncTask implements Runnable, Comparable<SyncTask> {
    private static final String LOG_TAG = "SyncTask";

    final KscFileInfoService mService;
    final String account;
    final Bundle args = new Bundle();
    final FileUris request;
    final SyncTaskListener listener;
    final int priority;

    private KscException mError;
    private int mNetMask;
    private int mNewDataMask;
    private boolean mSucceeded;
    private volatile boolean mCancelled;

    SyncTask(KscFileInfoService service, String account, Uri data, SyncTaskListener listener,
            int priority) {
        mService = service;
        this.account = account;
        this.request = data == null ? null : new FileUris(data);
        this.listener = listener;
        this.priority = priority;
        args.putInt("type", request == null ? 1 : request.scope);
    }

    /** The work against the server; data goes to mService.syncTaskGotData. */
    abstract void doSync(SybedorApi api) throws KscException, InterruptedException;

    void setError(KscException error) {
        mError = error;
    }

    KscException getError() {
        return mError;
    }

    int getNetMask() {
        return mNetMask;
    }

    boolean isSucceeded() {
        return mSucceeded;
    }

    boolean hasNewData(int mask) {
        return (mNewDataMask & mask) != 0;
    }

    void markNewData() {
        mNewDataMask |= mNetMask;
    }

    boolean isShare() {
        return args.getInt("type") == 2;
    }

    boolean isPartSync() {
        return (mNetMask & 4) == 0;
    }

    void cancel() {
        mCancelled = true;
    }

    boolean isCancelled() {
        return mCancelled || Thread.currentThread().isInterrupted();
    }

    @Override
    public void run() {
        if (mError == null && !mCancelled) {
            mNetMask = currentNetMask();
            SybedorApi api = mService.getUnexpiredApi(account);
            if (!mService.canSyncOnNetwork(false)) {
                mError = new KscException(500002, "Network doesn't allow sync");
            } else if (api == null) {
                mError = new KscException(500001, "SyncInfo can't work for account " + account);
            } else {
                try {
                    doSync(api);
                    mSucceeded = !mCancelled;
                    if (mSucceeded) {
                        // Told once the entries are written (the screens waiting for the folder hear it).
                        mService.syncTaskGotData(this, FileUris.generateUri(request == null ? "/" : request.path,
                                0, 1, null, -1, NotifyMode.NOT_DO).buildUpon()
                                .appendQueryParameter("path", request == null ? "/" : request.path).build());
                    }
                } catch (KscException e) {
                    mError = e;
                    if (e.getErrorCode() == RemoteApi.CODE_TOKEN_EXPIRED) {
                        mService.markAuthExpired(account);
                    }
                    Logger.w(LOG_TAG, "Sync failed for " + account, e);
                } catch (InterruptedException e) {
                    mCancelled = true;
                }
            }
        }
        if (listener != null) {
            listener.onComplete(this, !mCancelled);
        }
    }

    /** The network the task runs on: 4 wifi or another unmetered one, 2 roaming, 1 mobile. */
    private int currentNetMask() {
        if (NetworkUtils.isWifiConnected(mService.mService)) {
            return 4;
        }
        return NetworkUtils.isRoaming(mService.mService) ? 2 : 1;
    }

    @Override
    public int compareTo(SyncTask other) {
        return other.priority - priority;
    }
}
