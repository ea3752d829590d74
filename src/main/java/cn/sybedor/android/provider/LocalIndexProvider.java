/*
 * Sub-provider for the LocalIndex table, which takes its database, table and URI settings from
 * LocalIndex by reflection and limits writes to its own process. After creation it posts a
 * LocalIndexCheckTask to a Handler on the creating thread's looper.
 */
package cn.sybedor.android.provider;

import android.os.Handler;

import cn.sybedor.android.utils.PreferenceUtils;

public class LocalIndexProvider extends SimpleSubProvider {
	private static final String LOG_TAG = "LocalIndexProvider";

	final PreferenceUtils mPreferences;

	public LocalIndexProvider(BaseDataProvider baseProvider, String authority) {
		super(baseProvider, authority, LocalIndex.class, true);
		mPreferences = PreferenceUtils.getPreferences(mContext, null);
	}
	
	private static final long CHECK_DUR = 7 * 24 * 60 * 60 * 1000L;
	private static final String PREF_KEY_LATEST_CHECK_TIME =
		"LocalIndex:latest_check_time";
	
	@Override
	protected void onCreate() {
		super.onCreate();
		
		// Deferred local index check, one second after creation.
		Handler hander = new Handler();
		hander.postDelayed(new LocalIndexCheckTask(this), 1000);
	}
}
