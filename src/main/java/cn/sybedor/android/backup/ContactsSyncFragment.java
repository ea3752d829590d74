package cn.sybedor.android.backup;

import cn.sybedor.android.R;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IContactsSyncService;

/** The contacts sync panel ("feature:backup_contacts"). */
public class ContactsSyncFragment extends BackupPanelFragment {

    private final ContactsSyncFragment$1 backupMonitor = new ContactsSyncFragment$1(this);

    private IContactsSyncService service(ServiceProvider provider) throws Exception {
        return (IContactsSyncService) provider.getService(IContactsSyncService.class);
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
}
