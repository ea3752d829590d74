package cn.sybedor.android.backup;

import android.os.Bundle;
import android.os.Message;

import cn.sybedor.android.R;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ICallLogBackupService;
import cn.sybedor.android.service.aidl.IStateMonitor;

/** The call log backup panel ("feature:backup_calllog"). */
public class CalllogBackupFragment extends BackupPanelFragment {

    private final BackupStateMonitor backupMonitor = new BackupStateMonitor(this);

    private ICallLogBackupService service(ServiceProvider provider) throws Exception {
        return provider.getService(ICallLogBackupService.class);
    }

    @Override
    protected int getTitle() {
        return R.string.title_calllog_backup;
    }

    @Override
    protected String getListActivity() {
        return CalllogListActivity.class.getName();
    }

    @Override
    protected void load(ServiceProvider provider) throws Exception {
        final ICallLogBackupService s = service(provider);
        if (s == null) {
            return;
        }
        final String account = getAccount();
        final long latest = s.getLatestBackupTime(account);
        final boolean auto = s.isAutoBackup(account);
        handler.post(new Runnable() {
            @Override
            public void run() {
                showState(latest, auto);
            }
        });
        s.registerBackupStateMonitor(account, backupMonitor);
    }

    @Override
    protected void start(ServiceProvider provider) throws Exception {
        service(provider).startManualBackup(getAccount());
    }

    @Override
    protected void stop(ServiceProvider provider) throws Exception {
        service(provider).stopManualBackup(getAccount());
    }

    @Override
    protected void setAuto(ServiceProvider provider, boolean auto) throws Exception {
        service(provider).setAutoBackup(getAccount(), auto);
    }

    @Override
    protected void unregister(ServiceProvider provider) throws Exception {
        service(provider).unregisterBackupStateMonitor(getAccount(), backupMonitor);
    }

    /**
     * Service callback that forwards each state bundle to the fragment's handler as message 1, to be
     * handled on the handler's thread.
     */
    static class BackupStateMonitor extends IStateMonitor.Stub {
        final CalllogBackupFragment owner;

        BackupStateMonitor(CalllogBackupFragment fragment) {
            owner = fragment;
        }

        @Override
        public void onStateChanged(String id, Bundle bundle) {
            Message message = Message.obtain(owner.handler);
            message.what = 1;
            message.setData(bundle);
            message.sendToTarget();
        }
    }
}
