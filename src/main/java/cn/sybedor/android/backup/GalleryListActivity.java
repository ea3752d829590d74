/*
 * Shows a GalleryListFragment built by createGalleryFragment, which passes the launching intent's
 * extras through as the fragment's arguments unchanged.
 */
package cn.sybedor.android.backup;

import android.support.v4.app.Fragment;

import cn.sybedor.android.app.BaseFragmentActivity;

public class GalleryListActivity extends BaseFragmentActivity {
	
	@Override
	protected Fragment createFragment() {
		return createGalleryFragment();
	}
	
	/**
	 * Subclasses can override this.
	 */
	protected GalleryListFragment createGalleryFragment(){
		GalleryListFragment fragment = new GalleryListFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

}
