package cn.sybedor.android.backup;

import android.os.Bundle;
import android.os.Message;

import cn.sybedor.android.R;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IContactsSyncService;
import cn.sybedor.android.service.aidl.IStateMonitor;

/** The contacts sync panel ("feature:backup_contacts"). */
public class ContactsSyncFragment extends BackupPanelFragment {

    private final SyncStateMonitor backupMonitor = new SyncStateMonitor(this);

    private IContactsSyncService service(ServiceProvider provider) throws Exception {
        return provider.getService(IContactsSyncService.class);
    }

    @Override
    protected int getTitle() {
        return R.string.title_contact_backup;
    }

    @Override
    protected String getListActivity() {
        return ContactListActivity.class.getName();
    }

    @Override
    protected void load(ServiceProvider provider) throws Exception {
        final IContactsSyncService s = service(provider);
        if (s == null) {
            return;
        }
        final String account = getAccount();
        final long latest = s.getLatestSyncTime(account);
        final boolean auto = s.isAutoSync(account);
        handler.post(new Runnable() {
            @Override
            public void run() {
                showState(latest, auto);
            }
        });
        s.registerSyncStateMonitor(account, backupMonitor);
    }

    @Override
    protected void start(ServiceProvider provider) throws Exception {
        service(provider).startManualSync(getAccount());
    }

    @Override
    protected void stop(ServiceProvider provider) throws Exception {
        service(provider).stopManualSync(getAccount());
    }

    @Override
    protected void setAuto(ServiceProvider provider, boolean auto) throws Exception {
        service(provider).setAutoSync(getAccount(), auto);
    }

    @Override
    protected void unregister(ServiceProvider provider) throws Exception {
        service(provider).unregisterSyncStateMonitor(getAccount(), backupMonitor);
    }

    static class SyncStateMonitor extends IStateMonitor.Stub {
        final ContactsSyncFragment owner;

        SyncStateMonitor(ContactsSyncFragment fragment) {
            owner = fragment;
        }

        /**
         * Forwards the whole state bundle as message 1, so the fragment's handler reads the step and
         * error itself.
         */
        @Override
        public void onStateChanged(String id, Bundle bundle) {
            Message message = Message.obtain(owner.handler);
            message.what = 1;
            message.setData(bundle);
            message.sendToTarget();
        }
    }
}
