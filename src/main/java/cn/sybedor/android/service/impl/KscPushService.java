/*
 * Keeps one PushThread running for the current account while that account is logged in and not
 * expired, and while the stored push policy allows the present network. Account and connectivity
 * events arrive through onReceiveEvent and lead to stopPush or startPush. startPush builds a new
 * thread only when the existing one is missing, dead, or reports isInStoped. mAccount, mDeviceId
 * and mUrl are reset together whenever the tracked account changes or logs out. The push type is
 * read from the "PushService" preferences in onCreate and rewritten by setOnlyUseWifi.
 */
package cn.sybedor.android.service.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.IPushService;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.PreferenceUtils;

/**
 * 推送接口
 */
public class KscPushService extends IPushService.Stub implements ServiceComponent {
    private static final String LOG_TAG = "KscPushService";

    private static final String PREF_NAME = "PushService";
    private static final String SERV_INFO = "serv_info";
    private static final String SHARE_CURSOR = "share_cursor";
    private static final String FILE_CURSOR = "file_cursor";
    public static final String PUSH_TYPE = "push_type";
    /**
     * Push policy values stored under PUSH_TYPE; canStartPush maps them to network checks and
     * treats an unknown value like PUSH_TYPE_WIFI.
     */
    public static final int PUSH_TYPE_OFF  = 0;
    public static final int PUSH_TYPE_WIFI = 1;
    public static final int PUSH_TYPE_ALL  = 2;
    /**
     * 7 days in milliseconds: 1000 × 3600 × 24 × 7 = 604,800,000, which fits in an int.
     */
    private static final int MAX_VALID_DUR = 1000 * 3600 * 24 * 7; //7 Days

    final KscService mService;
    private String mAccount;
    String mDeviceId;
    String mUrl;
    
    SharedPreferences mPreferences;
    private int mPushType; 
    private PushThread mPushThread;
    
    public static String[] getDepends() {
        return new String[] {
                "account"
        };
    }
    
    public KscPushService(KscService service) {
        mService = service;
        mPreferences = PreferenceUtils.getPreferences(service, PREF_NAME);
    }
    
    @Override
    public void onCreate() {
        mAccount = null;
        mDeviceId = null;
        mUrl = null;
        // Defaults to PUSH_TYPE_ALL when nothing has been saved.
        mPushType = mPreferences.getInt(PUSH_TYPE, PUSH_TYPE_ALL);
        
        mService.registerEventListener("KscService.CONNECTIVITY_CHANGE", this);
        mService.registerEventListener("IAccountService.LOGINED", this);
        mService.registerEventListener("IAccountService.LOGOUT", this);
        mService.registerEventListener("IAccountService.EXPIRED", this);
        mService.registerEventListener("IAccountService.CURRENT_CHANGED", this);
        mService.registerEventListener("IAccountService.DELETE", this);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDestroy() {
        // Stops the thread only if it does not already report isInStoped.
        if(mPushThread != null && !mPushThread.isInStoped()) {
            mPushThread.stopPush();
            mPushThread = null;
        }
    }

    @Override
    public void onReceiveAction(Intent intent) {
    }

    @Override
    public void onReceiveEvent(ServiceComponent sender, Intent event) {
        String action = event.getAction();
        if (TextUtils.equals(action, "IAccountService.CURRENT_CHANGED")
                || TextUtils.equals(action, "IAccountService.LOGINED")
                || TextUtils.equals(action, "IAccountService.EXPIRED")) {
            onCurrentAccountChanged();
        } else if(TextUtils.equals(action, "IAccountService.LOGOUT")
                || TextUtils.equals(action, "IAccountService.DELETE")) {
            String account = event.getStringExtra("account");
            onLogout(account);
        } else if (TextUtils.equals(action, "KscService.CONNECTIVITY_CHANGE")) {
            onNetChanged();
        }
    }

    @Override
    public void onEventSent(Intent event) {
    }

    @Override
    public long needKeepService() {
        // Returns -1 only while the thread exists, is alive and reports isInStoped; otherwise it
        // returns 0.
        return (mPushThread != null
                && mPushThread.isAlive()
                && mPushThread.isInStoped()) ? -1 : 0 ;
    }
    
    private void onCurrentAccountChanged() {
        
        KscAccountService accountService = (KscAccountService) mService
                .getSubService("account");
        String newValue = accountService.getCurrentAccount();
        // An account that is not logged in, or whose authorization has expired, is tracked as
        // null, so no thread is started for it.
        if (!accountService.isLogined(newValue)
                || accountService.isAuthExpired(newValue)) {
            newValue = null;
        }
        // Only a real change resets the state and restarts push; exceptions from the restart are
        // logged and swallowed.
        if (!TextUtils.equals(mAccount, newValue)) {
            mAccount = newValue;
            mDeviceId = null;
            mUrl = null;

            try {
                stopPush();
                startPush();
            } catch(Exception e) {
                Logger.e(LOG_TAG, "onCurrentAccountChanged", e);
            }
        }
    }
    
    private void onLogout(String account) {
        // A null account, or one other than the tracked account, leaves push running.
        if (account != null) {
            if (account.equals(mAccount)) {
                stopPush();
                mAccount = null;
                mDeviceId = null;
                mUrl = null;
            }
        }
    }
    
    private void onNetChanged() {
        startPush();
    }
    
    private void startPush() {
        // When the policy or the network forbids push, a running thread is stopped instead.
        if (!canStartPush(mService)) {
            stopPush();
            return ;
        }
        
        String account = mAccount;
        // A thread that is alive and not stopped is kept. Otherwise a new one is built, but only
        // if a non-empty, non-expired account yields an api.
        if (mPushThread == null ||
                !mPushThread.isAlive() ||
                mPushThread.isInStoped()) {
            SybedorApi api = null;
            if (!TextUtils.isEmpty(account)) {
                KscAccountService accountService = (KscAccountService) mService
                        .getSubService("account");
                api = accountService.isAuthExpired(account) ? null
                        : accountService.getApi(account);
            }
            if (api != null) {
                mPushThread = new PushThread(
                        this, account, api);
                mPushThread.start();
            }
        }
    }
    
    public synchronized boolean canStartPush(Context context) {
        // PUSH_TYPE_OFF always refuses; ALL and WIFI differ only in the first flag passed to
        // NetworkUtils.isNetworkAvailable.
        switch (mPushType) {
            case PUSH_TYPE_ALL: {
                return NetworkUtils.isNetworkAvailable(context, true, true);
            }
            case PUSH_TYPE_OFF: {
                return false;
            }
            case PUSH_TYPE_WIFI: 
            default: {
                return NetworkUtils.isNetworkAvailable(context, false, true);
            }
        }
    }

    @Override
    public IBinder getBinder() {
        return this;
    }
    
    @Override
    public void setOnlyUseWifi(boolean pushOnlyWifi) {
        int pushType = (pushOnlyWifi ? PUSH_TYPE_WIFI : PUSH_TYPE_ALL);
        // commit writes the preference synchronously before the in-memory value changes. startPush
        // then re-checks the policy and may stop the thread.
        mPreferences.edit().putInt(PUSH_TYPE, pushType).commit();
        mPushType = pushType;
        startPush();
    }

    @Override
    public boolean isOnlyUseWifi() {
        // Reads the stored value rather than mPushType; PUSH_TYPE_OFF also reports true, because
        // only PUSH_TYPE_ALL gives false.
        int pushType = mPreferences.getInt(PUSH_TYPE, PUSH_TYPE_ALL);
        return pushType != PUSH_TYPE_ALL;
    }
    
    public void stopPush() {
        // A thread that is dead or already stopped is skipped, and mPushThread stays set in that
        // case.
        if(mPushThread != null && mPushThread.isAlive()
                && !mPushThread.isInStoped()) {
            mPushThread.stopPush();
            mPushThread = null;
        }
    }
    
}
