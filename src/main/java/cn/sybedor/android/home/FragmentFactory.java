package cn.sybedor.android.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.sybedor.android.backup.CalllogBackupFragment;
import cn.sybedor.android.backup.ContactsSyncFragment;
import cn.sybedor.android.backup.FileBackupListFragment;
import cn.sybedor.android.backup.GalleryListFragment;
import cn.sybedor.android.backup.SmsBackupFragment;
import cn.sybedor.android.filebrowser.FileBrowserFragment;
import cn.sybedor.android.usercenter.UserCenterFragment;

/**
 * Creates the fragment of a feature of the home screen from its tag: the file browser
 * ("feature:sybedor"), the backup panels ("feature:backup_..."), the user center and the guide
 * over the open drawer. A fragment the
 * manager already holds under the tag is handed back instead.
 */
public final class FragmentFactory {

    private FragmentFactory() {
    }

    public static Fragment createFragment(FragmentManager fm, String tag, Bundle args) {
        Fragment f = fm == null ? null : fm.findFragmentByTag(tag);
        if (f != null) {
            return f;
        }
        if ("feature:sybedor".equals(tag)) {
            f = new FileBrowserFragment();
        } else if ("feature:backup_gallery".equals(tag)) {
            f = new GalleryListFragment();
        } else if ("feature:backup_file".equals(tag)) {
            f = new FileBackupListFragment();
        } else if ("feature:backup_sms".equals(tag)) {
            f = new SmsBackupFragment();
        } else if ("feature:backup_calllog".equals(tag)) {
            f = new CalllogBackupFragment();
        } else if ("feature:backup_contacts".equals(tag)) {
            f = new ContactsSyncFragment();
        } else if ("feature:user_center".equals(tag)) {
            f = new UserCenterFragment();
        } else if ("feature:close_drawer_guide".equals(tag)) {
            f = new CloseDrawerGuideFragment();
        } else {
            throw new IllegalArgumentException("No feature for tag " + tag);
        }
        f.setArguments(args);
        return f;
    }
}
