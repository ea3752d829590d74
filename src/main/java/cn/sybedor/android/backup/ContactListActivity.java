/*
 * Shows a ContactListFragment built by createContactListFragment, which passes the launching
 * intent's extras through as the fragment's arguments unchanged.
 */
package cn.sybedor.android.backup;

import android.support.v4.app.Fragment;

import cn.sybedor.android.app.BaseFragmentActivity;

public class ContactListActivity  extends BaseFragmentActivity{

	@Override
	protected Fragment createFragment() {
		ContactListFragment fragment = createContactListFragment();
		return fragment;
	}

	protected ContactListFragment createContactListFragment(){
		ContactListFragment fragment = new ContactListFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
