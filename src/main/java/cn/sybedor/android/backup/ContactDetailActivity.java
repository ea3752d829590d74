/*
 * Shows a ContactDetailFragment built by createContactDetailFragment, which passes the launching
 * intent's extras through as the fragment's arguments unchanged.
 */
package cn.sybedor.android.backup;

import android.support.v4.app.Fragment;

import cn.sybedor.android.app.BaseFragmentActivity;

public class ContactDetailActivity extends BaseFragmentActivity{

	@Override
	protected Fragment createFragment() {
		ContactDetailFragment fragment = createContactDetailFragment();
		return fragment;
	}
	
	protected ContactDetailFragment createContactDetailFragment(){
		ContactDetailFragment fragment = new ContactDetailFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

}
