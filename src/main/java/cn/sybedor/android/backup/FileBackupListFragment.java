package cn.sybedor.android.backup;

import cn.sybedor.android.R;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.BackupState;
import cn.sybedor.android.service.impl.backup.file.FilesBackupService;
import cn.sybedor.android.service.aidl.IFilesBackupService;

/**
 * The file backup panel ("feature:backup_file", and the screen FileBackupListActivity): when the
 * chosen folders were last backed up, how far the backup got, start and stop, the automatic backup
 * switch, and the browser of the backed-up folders.
 */
public class FileBackupListFragment extends BackupPanelFragment {

    /** The backup service of the folders chosen for backup. */
    protected IFilesBackupService service(ServiceProvider provider) throws Exception {
        return provider.getService(IFilesBackupService.class);
    }

    @Override
    protected int getTitle() {
        return R.string.title_file_backup;
    }

    @Override
    protected String getListActivity() {
        return "cn.sybedor.android.backup.BrowserBackupedFolderActivity";
    }

    @Override
    protected String getBackupTag() {
        return FilesBackupService.BACKUP_TAG;
    }

    @Override
    protected String getBackupRoot() {
        return FilesBackupService.BACKUP_ROOT;
    }

    @Override
    protected void load(ServiceProvider provider) throws Exception {
        IFilesBackupService s = service(provider);
        if (s == null) {
            return;
        }
        String account = getAccount();
        postState(s.getLatestWorkingTime(account), s.isBackupAuto(account),
                s.getManualBackupState(account));
    }

    @Override
    protected void start(ServiceProvider provider) throws Exception {
        final BackupState state = service(provider).startManualBackup(getAccount());
        handler.post(new Runnable() {
            @Override
            public void run() {
                showProgress(state);
            }
        });
    }

    @Override
    protected void stop(ServiceProvider provider) throws Exception {
        service(provider).stopManualBackup(getAccount());
    }

    @Override
    protected void setAuto(ServiceProvider provider, boolean auto) throws Exception {
        service(provider).setBackupAuto(getAccount(), auto);
    }

    @Override
    protected void unregister(ServiceProvider provider) throws Exception {
        // The file backup broadcasts its states; no monitor was registered.
    }
}
