package cn.sybedor.android.backup;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cn.sybedor.android.R;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ISmsBackupService;
import cn.sybedor.android.service.aidl.IStateMonitor;

/**
 * The message backup panel ("feature:backup_sms"). Besides the backup (BackupStateMonitor, message 1),
 * it follows the refresh of the backed-up messages (RefreshStateMonitor, message 13), after which the
 * latest time is read again, and a restore (RecoverStateMonitor, message 20).
 */
public class SmsBackupFragment extends BackupPanelFragment {

    private final BackupStateMonitor backupMonitor = new BackupStateMonitor(this);
    private final RefreshStateMonitor refreshMonitor = new RefreshStateMonitor(this);
    private final RecoverStateMonitor recoverMonitor = new RecoverStateMonitor(this);

    private ISmsBackupService service(ServiceProvider provider) throws Exception {
        return provider.getService(ISmsBackupService.class);
    }

    @Override
    protected int getTitle() {
        return R.string.title_sms_backup;
    }

    @Override
    protected String getListActivity() {
        return SmsThreadsActivity.class.getName();
    }

    @Override
    protected void load(ServiceProvider provider) throws Exception {
        final ISmsBackupService s = service(provider);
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
        if (s.getRemoteLatestRefreshTime(account) <= 0) {
            s.refreshRemoteData(account, refreshMonitor);
        }
    }

    @Override
    protected void start(ServiceProvider provider) throws Exception {
        service(provider).startManualBackup(getAccount());
    }

    @Override
    protected void stop(ServiceProvider provider) throws Exception {
        ISmsBackupService s = service(provider);
        s.stopManualBackup(getAccount());
        s.stopManualRecover(getAccount());
    }

    @Override
    protected void setAuto(ServiceProvider provider, boolean auto) throws Exception {
        service(provider).setAutoBackup(getAccount(), auto);
    }

    @Override
    protected void unregister(ServiceProvider provider) throws Exception {
        ISmsBackupService s = service(provider);
        String account = getAccount();
        s.unregisterBackupStateMonitor(account, backupMonitor);
        s.unregisterRefreshRemoteDataMonitor(account, refreshMonitor);
        s.unregisterRecoverMonitor(account, recoverMonitor);
    }

    /** Restores the backed-up messages under the tag; its states arrive as message 20. */
    public void startRecover(final String recoverTag) {
        runServiceCommand(CMD_RECOVER, recoverTag);
    }

    static final int CMD_RECOVER = 10;

    @Override
    public void onServiceCommand(ServiceProvider provider, int cmd, Object... args) {
        if (cmd == CMD_RECOVER) {
            try {
                service(provider).startManualRecover(getAccount(), (String) args[0],
                        recoverMonitor);
            } catch (Exception e) {
                cn.sybedor.android.log.Logger.e("SmsBackupFragment", "recover meet error!", e);
            }
            return;
        }
        super.onServiceCommand(provider, cmd, args);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return true;
        }
        Bundle state = msg.getData();
        switch (msg.what) {
        case 13:
            if (TextUtils.equals(state.getString("STEP"), "finished")) {
                runServiceCommand(CMD_LOAD);
            }
            return true;
        case 20:
            onBackupState(state);
            return true;
        default:
            return super.handleMessage(msg);
        }
    }

    static class BackupStateMonitor extends IStateMonitor.Stub {
        final SmsBackupFragment owner;

        BackupStateMonitor(SmsBackupFragment fragment) {
            owner = fragment;
        }

        @Override
        public void onStateChanged(String id, Bundle bundle) {
            // Relays the state bundle to the fragment's handler as message 1, distinct from the other
            // monitors' codes.
            Message message = Message.obtain(owner.handler);
            message.what = 1;
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    static class RefreshStateMonitor extends IStateMonitor.Stub {
        final SmsBackupFragment owner;

        RefreshStateMonitor(SmsBackupFragment fragment) {
            owner = fragment;
        }

        @Override
        public void onStateChanged(String id, Bundle bundle) {
            // Same relay as the other monitors, but tagged 13 so the handler can tell this source apart.
            Message message = Message.obtain(owner.handler);
            message.what = 13;
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    static class RecoverStateMonitor extends IStateMonitor.Stub {
        final SmsBackupFragment owner;

        RecoverStateMonitor(SmsBackupFragment fragment) {
            owner = fragment;
        }

        @Override
        public void onStateChanged(String id, Bundle bundle) {
            // Tagged 20, so the handler can tell this monitor's states from those sent under 1 and 13.
            Message message = Message.obtain(owner.handler);
            message.what = 20;
            message.setData(bundle);
            message.sendToTarget();
        }
    }
}
