package cn.sybedor.android.backup;

import cn.sybedor.android.R;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.BackupState;
import cn.sybedor.android.service.impl.backup.file.ImageBackupService;
import cn.sybedor.android.service.aidl.IImageBackupService;

/**
 * The photo backup panel ("feature:backup_gallery", and the screen GalleryListActivity): when the
 * photos were last backed up, how far the backup got, start and stop, the automatic backup
 * switch, and the browser of the backed-up folders.
 */
public class GalleryListFragment extends BackupPanelFragment {

    /** The backup service of the panel; the file backup panel answers its own. */
    protected IImageBackupService service(ServiceProvider provider) throws Exception {
        return provider.getService(IImageBackupService.class);
    }

    @Override
    protected int getTitle() {
        return R.string.title_gallery_backup;
    }

    @Override
    protected String getListActivity() {
        return "cn.sybedor.android.backup.BrowserBackupedFolderActivity";
    }

    @Override
    protected String getBackupTag() {
        return ImageBackupService.BACKUP_TAG;
    }

    @Override
    protected String getBackupRoot() {
        return ImageBackupService.BACKUP_ROOT;
    }

    @Override
    protected void load(ServiceProvider provider) throws Exception {
        IImageBackupService s = service(provider);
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
        // The photo backup broadcasts its states; no monitor was registered.
    }
}
