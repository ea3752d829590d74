/*
 * Shows a CalllogListFragment built by createCalllogFragment, which passes the launching intent's
 * extras through as the fragment's arguments unchanged.
 */
package cn.sybedor.android.backup;

import android.support.v4.app.Fragment;

import cn.sybedor.android.app.BaseFragmentActivity;

public class CalllogListActivity extends BaseFragmentActivity{

	@Override
	protected Fragment createFragment() {
		CalllogListFragment fragment = createCalllogFragment();
		return fragment;
	}

	protected CalllogListFragment createCalllogFragment(){
		CalllogListFragment fragment = new CalllogListFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
	
}
