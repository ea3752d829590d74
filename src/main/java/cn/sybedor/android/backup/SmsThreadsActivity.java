/*
 * Shows a SmsThreadsFragment built by createSmsThreadsFragment, which passes the launching
 * intent's extras through as the fragment's arguments unchanged.
 */
package cn.sybedor.android.backup;

import android.support.v4.app.Fragment;

import cn.sybedor.android.app.BaseFragmentActivity;

public class SmsThreadsActivity extends BaseFragmentActivity{

	@Override
	protected Fragment createFragment() {
		SmsThreadsFragment fragment = createSmsThreadsFragment();
		return fragment;
	}
	
	protected SmsThreadsFragment createSmsThreadsFragment(){
		SmsThreadsFragment fragment = new SmsThreadsFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
	
}
