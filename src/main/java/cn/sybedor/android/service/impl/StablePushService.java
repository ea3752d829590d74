/*
 * Runs a push connection for the currently logged-in, unexpired account whenever the push_type
 * preference and network state allow it. Account events and connectivity changes arrive through
 * onReceiveEvent and lead to startPush or stopPush. startPush always stops the existing
 * StablePushThread first and then restarts it with mAccount, reusing the same thread object. The
 * push_type value, kept in the "PushService" preferences, also drives the Wi-Fi methods.
 */
package cn.sybedor.android.service.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.IPushService;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.PreferenceUtils;

public class StablePushService extends IPushService.Stub implements ServiceComponent {

	private static final String LOG_TAG = "StablePushService";
	
	public static final String PUSH_TYPE = "push_type";
	public static final int PUSH_TYPE_ALL = 2;
	public static final int PUSH_TYPE_WIFI = 1;
	public static final int PUSH_TYPE_OFF = 0;
	
	private static final String PREF_NAME = "PushService";
	
    private final KscService mService;
    private final SharedPreferences mPreferences;
    
    private String mAccount;
	private StablePushThread mPushThread;
    
	public static String[] getDepends() {
		return new String[]{"account"};
	}
	
	public StablePushService(KscService service) {
		mService = service;
		mPreferences = PreferenceUtils.getPreferences(mService, PREF_NAME);
	}
	
	@Override
	public IBinder getBinder() {
		return this;
	}

	@Override
	public long needKeepService() {
		// -1 while a push thread exists and is not stopped, 0 otherwise.
		return mPushThread != null && !mPushThread.isStoped() ? -1L : 0L;
	}
	
	@Override
	public void onCreate() {
		mService.registerEventListener("KscService.CONNECTIVITY_CHANGE", this);
		mService.registerEventListener("IAccountService.LOGINED", this);
		mService.registerEventListener("IAccountService.LOGOUT", this);
		mService.registerEventListener("IAccountService.EXPIRED", this);
		mService.registerEventListener("IAccountService.CURRENT_CHANGED", this);
		mService.registerEventListener("IAccountService.DELETE", this);
	}

	@Override
	public void onDestroy() {
		// Quitting the thread's looper ends it, and dropping the reference makes a later startPush
		// create a new thread.
		if(mPushThread != null){
			Looper looper = mPushThread.getLooper();
			if(looper != null){
				looper.quit();
			}
			mPushThread = null;
		}
	}

	@Override
	public void onReceiveAction(Intent intent) {
		
	}

	@Override
	public void onEventSent(Intent intent) {

	}

	@Override
	public void onReceiveEvent(ServiceComponent component, Intent intent) {
		String action = intent.getAction();
		// These three events all re-read the current account instead of trusting the intent's
		// extras.
		if (TextUtils.equals(action, "IAccountService.CURRENT_CHANGED")
				|| TextUtils.equals(action, "IAccountService.LOGINED")
				|| TextUtils.equals(action, "IAccountService.EXPIRED")) {
			onCurrentAccountChanged();
		} else if (TextUtils.equals(action, "IAccountService.LOGOUT")
				|| TextUtils.equals(action, "IAccountService.DELETE")) {
			// Logout or deletion matters only when it names the account being pushed for.
			String account = intent.getStringExtra("account");
			onLogout(account);
		} else if (TextUtils.equals(action, "KscService.CONNECTIVITY_CHANGE")) {
			onNetChanged();
		}
	}

	@Override
	public void onStart() {
	}
	
	private void onCurrentAccountChanged(){
		KscAccountService as = (KscAccountService) mService.getSubService("account");
		String account = as.getCurrentAccount();
		// A logged-out or expired account becomes null, and a change to null still goes through
		// startPush, which then starts the thread with a null account.
		if (!as.isLogined(account) || as.isAuthExpired(account)) {
			account = null;
		}
		// An unchanged account leaves a running push untouched.
		if(TextUtils.equals(mAccount, account)){
			return;
		}
		mAccount = account;
		try{
			startPush();
		} catch(Exception e){
			Logger.e(LOG_TAG, "onCurrentAccountChanged", e);
		}
	}
	
	private void onLogout(String account){
		// Unlike the account events, this only stops the push and does not restart it.
		if(TextUtils.equals(account, mAccount)){
			mAccount = null;
			stopPush();
		}
	}
	
	private void onNetChanged(){
		// Every connectivity change restarts the push even when the account is unchanged.
		startPush();
	}
	
	private void startPush(){
		// Stopping first means any call ends with at most one running push, started with the
		// current mAccount.
		stopPush();
		if(!this.canStartPush(mService)){
			return;
		}
		if(mPushThread == null){
			mPushThread = new StablePushThread(mService);
		}
		mPushThread.start(mAccount);
	}
	
	public synchronized boolean canStartPush(Context context){
		// When no type was saved, PUSH_TYPE_ALL applies.
		int type = mPreferences.getInt(PUSH_TYPE, PUSH_TYPE_ALL);
		if(type == PUSH_TYPE_OFF){
			return false;
		}
		boolean needWifi = type == PUSH_TYPE_ALL;
		// The second argument is true for PUSH_TYPE_ALL and false for PUSH_TYPE_WIFI or any other
		// nonzero value.
		return NetworkUtils.isNetworkAllowed(context, needWifi, true);
	}
	
	public void stopPush() {
		if (mPushThread != null) {
			mPushThread.stop();
		}
	}
	
	@Override
	public void setOnlyUseWifi(boolean onlyWifi) {
		int type = onlyWifi ? PUSH_TYPE_WIFI : PUSH_TYPE_ALL;
		mPreferences.edit().putInt(PUSH_TYPE, type).commit();
		// The new setting takes effect at once by restarting the push.
		startPush();
	}

	@Override
	public boolean isOnlyUseWifi() {
		int type = mPreferences.getInt(PUSH_TYPE, PUSH_TYPE_ALL);
		// Any saved value other than PUSH_TYPE_ALL counts as Wi-Fi only; e.g. PUSH_TYPE_OFF also
		// returns true.
		return type != PUSH_TYPE_ALL;
	}
}
