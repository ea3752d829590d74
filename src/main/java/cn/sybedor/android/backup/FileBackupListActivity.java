/*
 * Shows a FileBackupListFragment whose arguments are the launching intent's extras, built by the
 * overridable createFileBackupFragment.
 */
package cn.sybedor.android.backup;

import android.support.v4.app.Fragment;

import cn.sybedor.android.app.BaseFragmentActivity;

public class FileBackupListActivity extends BaseFragmentActivity {
	@Override
	protected Fragment createFragment() {
		return createFileBackupFragment();
	}
	
	protected FileBackupListFragment createFileBackupFragment(){
		FileBackupListFragment fragment = new FileBackupListFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
