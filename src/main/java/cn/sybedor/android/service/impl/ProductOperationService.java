/*
 * Watches for activity pushes and connectivity changes, fetches activity details on the shared
 * "Api common Thread" handler and broadcasts any that are still running. A push stores the latest
 * activity cursor and its account in preferences, then posts MSG_CHECK_ACTIVITIES. handleMessage
 * reads that pair, runs checkActivities, and clears the pair only if no newer push replaced it
 * meanwhile. A connectivity change retries any pair still stored. The mWorking counter asks the
 * host service to stay alive while a check runs.
 */
package cn.sybedor.android.service.impl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.sdk.api.ActivitiesManager;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.model.ActivitiesInfo;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ProductOperationService extends AbsKscSubService {
	
	private static final String LOG_TAG = "ProductOperationService";
	
	/**
	 * These two keys are written together on an activities-notify push, read together before a
	 * check, and removed together afterwards; all three steps hold the preferences object's lock.
	 */
	private static final String PREF_KEY_LATEST_ACTIVITIES_ID = "ProductOperation:latestActivitiesId";
	private static final String PREF_KEY_LATEST_ACTIVITIES_ACCOUNT = "ProductOperation:latestActivitiesAccount";

	
	private static final long WORKING_DURATION = 15000;
	private static final int MSG_CHECK_ACTIVITIES = 0;
	private static final int MSG_NEW_ACTIVITIES = 1;
	
	/**
	 * Raised just before checkActivities and lowered in the finally block, so it is nonzero only
	 * while a check is in progress.
	 */
	private final AtomicInteger mWorking = new AtomicInteger(0);

	public ProductOperationService(KscService service) {
		super(service, "product_operation");
	}
	
	public static String[] getDepends() {
		return new String[]{"account"};
	}
	
	public static ArrayList createProvider(BaseDataProvider provider, String account) {
		return null;
	}

	@Override
	public long needKeepService() {
		// Example: while a check is in progress this returns 15000 instead of the base class
		// value, and it falls back once the counter is back to 0.
		return mWorking.intValue() == 0 ? super.needKeepService() : WORKING_DURATION;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onDestroy unregisters these same two events.
		mService.registerEventListener("KscService.CONNECTIVITY_CHANGE", this);
		mService.registerEventListener("IPushService.PUSH", this);
	}

	@Override
	public void onDestroy() {
		mService.unregisterEventListener("KscService.CONNECTIVITY_CHANGE", this);
		mService.unregisterEventListener("IPushService.PUSH", this);
		super.onDestroy();
	}
	
	@Override
	public void onReceiveEvent(ServiceComponent component, Intent intent) {
		super.onReceiveEvent(component, intent);
		String action = intent.getAction();
		// With background data disabled, neither event stores a cursor or queues a check.
		if (mConfig.isBackgroundDataDisabled()) {
			return;
		}
		if (TextUtils.equals(action, "KscService.CONNECTIVITY_CHANGE")) {
			// A cursor left from an earlier failed check is still stored, so regaining an allowed
			// network retries it; with no stored cursor nothing is queued.
			if(NetworkUtils.isNetworkAllowed(mService, false, false)){
				PreferenceUtils pref = getPreferences(null);
				String id = pref.getString(PREF_KEY_LATEST_ACTIVITIES_ID, null);
				if(!TextUtils.isEmpty(id)){
					getHandler("Api common Thread").sendEmptyMessage(MSG_CHECK_ACTIVITIES);
				}
			}
		} else if(TextUtils.equals(action, "IPushService.PUSH")){
			// Integer.MAX_VALUE is the fallback when the push carries no cursor type.
			int type = intent.getIntExtra("IPushService.CURSOR_TYPE",
					Integer.MAX_VALUE);
			String cursor = intent.getStringExtra("IPushService.CURSOR");
			String account = intent.getStringExtra("account");
			if (type == PushCursorType.activities_notify.getId()) {
				PreferenceUtils pref = getPreferences(null);
				// The same lock guards the reads and the compare-and-remove in handleMessage, so
				// the id and account are never seen half written; a later push simply overwrites
				// an earlier pending cursor.
				synchronized (pref) {
					SharedPreferences.Editor ed = pref.getEditor();
					ed.putString(PREF_KEY_LATEST_ACTIVITIES_ID, cursor);
					ed.putString(PREF_KEY_LATEST_ACTIVITIES_ACCOUNT, account);
					ed.commit();
				}
				getHandler("Api common Thread").sendEmptyMessage(MSG_CHECK_ACTIVITIES);
			} else if(type == PushCursorType.activities.getId()){
				// A new-activities push only triggers a content-free broadcast; nothing is stored.
				getHandler("Api common Thread").sendEmptyMessage(MSG_NEW_ACTIVITIES);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = false;
		switch (msg.what) {
		case MSG_CHECK_ACTIVITIES:
			// Dropping any further queued checks turns a burst of pushes into one check, and that
			// check reads the newest stored cursor anyway.
			getHandler("Api common Thread").removeMessages(MSG_CHECK_ACTIVITIES);
			mWorking.incrementAndGet();
			try{
				PreferenceUtils pref = getPreferences(null);
				String lastId;
				String account;
				synchronized (pref) {
					lastId = pref.getString(PREF_KEY_LATEST_ACTIVITIES_ID, null);
					account = pref.getString(PREF_KEY_LATEST_ACTIVITIES_ACCOUNT, null);
				}
				// Runs on the handler thread; if it throws, the catch below skips the clearing
				// step, so the pair stays stored for the next connectivity change.
				checkActivities(lastId, account);
				synchronized (pref) {
					String nowId = pref.getString(PREF_KEY_LATEST_ACTIVITIES_ID, null);
					// Clearing only when the id is unchanged keeps a push that arrived during the
					// check: e.g. the check used A, a push stored B, so B stays and the message
					// that push posted checks it. Early returns inside checkActivities count as
					// done and also clear the pair.
					if (TextUtils.equals(nowId, lastId)) {
						SharedPreferences.Editor ed = pref.getEditor();
						ed.remove(PREF_KEY_LATEST_ACTIVITIES_ID);
						ed.remove(PREF_KEY_LATEST_ACTIVITIES_ACCOUNT);
						ed.commit();
					}
				}
			} catch(Throwable e){
				Logger.d(LOG_TAG, "Failed checking activities", e);
			} finally {
				mWorking.decrementAndGet();
			}
			break;
		case MSG_NEW_ACTIVITIES:
			getHandler("Api common Thread").removeMessages(MSG_NEW_ACTIVITIES);
			newActivities();
			break;
		default:
			ret = super.handleMessage(msg);
			break;
		}
		// Both handled message types return false; only unknown messages report the base class
		// result.
		return ret;
	}
	
	private void checkActivities(String cursor, String account){
		if(TextUtils.isEmpty(cursor)){
			return;
		}
		SybedorApi api = null;
		// With an account, an unexpired API object is required or the check ends; with no account,
		// getActivities is called with a null API.
		if(!TextUtils.isEmpty(account)){
			KscAccountService as = (KscAccountService) mService.getSubService("account");
			api = as.getUnexpiredApi(account);
			if(api == null){
				return;
			}
		}
		
		ActivitiesManager activitiesManager = ActivitiesManager.getInstance(mService);
		ActivitiesInfo info = activitiesManager.getActivities(api, cursor);
		if(info == null){
			return;
		}
		long now = TimeUtils.currentTimeMillis();
		// An activity whose end time is now or earlier is not broadcast.
		if(info.mEndTime <= now){
			return;
		}

		String action = this.getAction("ACTIVITIES");
		Intent intent = new Intent(action);
		intent.putExtra("title", info.mTitle);
		intent.putExtra("summary", info.mSummary);
		intent.putExtra("url", info.mUrl);
		intent.putExtra("account", account);
		mService.sendBroadcast(intent);
	}
	
	private void newActivities(){
		// The broadcast has no extras; receivers learn only that new activities exist.
		String action = this.getAction("NEW_NOTIFY");
		Intent intent = new Intent(action);
		mService.sendBroadcast(intent);
	}
}
