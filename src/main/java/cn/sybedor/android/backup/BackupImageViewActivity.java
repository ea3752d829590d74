/*
 * Shows a BackupImageFragment whose arguments are the launching intent's extras, and asks for the
 * action-bar overlay window feature before handing back the base class's container view id.
 */
package cn.sybedor.android.backup;

import android.support.v4.app.Fragment;
import android.view.Window;

import cn.sybedor.android.app.BaseFragmentActivity;

public class BackupImageViewActivity extends BaseFragmentActivity{

	@Override
	protected Fragment createFragment() {
		return createImageViewFragment();
	}
	
	protected BackupImageFragment createImageViewFragment(){
		BackupImageFragment fragment = new BackupImageFragment();
		// The fragment receives the intent's extras bundle unchanged, so whatever keys the caller
		// put on the intent are what the fragment sees.
		fragment.setArguments(this.getIntent().getExtras());
		return fragment;
	}

	@Override
	protected int getContainerViewId(){
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		return super.getContainerViewId();
	}
}
