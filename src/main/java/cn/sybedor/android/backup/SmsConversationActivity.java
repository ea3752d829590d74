/*
 * Shows a SmsConversationFragment built by createSmsConversationFragment, which passes the
 * launching intent's extras through as the fragment's arguments unchanged.
 */
package cn.sybedor.android.backup;

import android.support.v4.app.Fragment;

import cn.sybedor.android.app.BaseFragmentActivity;

public class SmsConversationActivity extends BaseFragmentActivity{

	@Override
	protected Fragment createFragment() {
		return createSmsConversationFragment();
	}
	
	protected SmsConversationFragment createSmsConversationFragment(){
		SmsConversationFragment fragment = new SmsConversationFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
