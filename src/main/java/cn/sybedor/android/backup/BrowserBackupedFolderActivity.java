/*
 * Shows a FileBrowserFragment whose arguments are the launching intent's extras; subclasses can
 * override createBrowserFragment to supply a different fragment instance.
 */
package cn.sybedor.android.backup;

import android.support.v4.app.Fragment;

import cn.sybedor.android.app.BaseFragmentActivity;
import cn.sybedor.android.filebrowser.FileBrowserFragment;

public class BrowserBackupedFolderActivity extends BaseFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return createBrowserFragment();
    }

    protected FileBrowserFragment createBrowserFragment() {
        FileBrowserFragment fragment = new FileBrowserFragment();
        fragment.setArguments(this.getIntent().getExtras());
        return fragment;
    }
}
