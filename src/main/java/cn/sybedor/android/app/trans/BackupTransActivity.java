/*
 * Shows a transfer list: the selection and title come from the launching intent, and a
 * TransListFragment built from that selection, with "_order" as its second argument, fills the
 * single container.
 */
package cn.sybedor.android.app.trans;

import android.os.Bundle;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;

public class BackupTransActivity extends KpBasicActivity {

	private String selection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		selection = getIntent().getStringExtra("extra_selection");
		setTitle(getIntent().getStringExtra("extra_title"));
		// After a restore, the fragment manager already holds the fragment, so adding it again
		// would stack a duplicate.
		if (savedInstanceState == null) {
			TransListFragment fragment = TransListFragment.newInstance(
					selection, "_order");
			getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.container, fragment)
				.commit();
		}
	}
	
	@Override
	protected int getContainerViewId() {
		return R.layout.activity_fragment_container;
	}
}
