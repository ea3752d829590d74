/*
 * Runs the account service that remote clients reach over Binder: it signs accounts in and out,
 * keeps one SybedorApi per logged-in account in mApis, and stores account rows through the KssUser
 * content provider. Public actions that need the network pack their arguments into a Bundle and
 * hand a task to the service's api thread. doApiAction then looks up the account's API, runs
 * handleApiAction and reports a Result to the caller's ICallback. Accounts whose token fails are
 * tracked in mExpiredAccounts, and handleExpiredAccount either refreshes them or marks them
 * expired. Lifecycle signals travel as Intents on the owning KscService's event bus and come back
 * into onReceiveEvent, while an AlarmManager alarm drives the periodic token-age check.
 * isLogined(account, includeExpired) blocks until onStart has run init.
 */
package cn.sybedor.android.service.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.sybedor.android.cache.TempFileManager;
import cn.sybedor.android.log.LogWriter;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.KscUserProvider;
import cn.sybedor.android.provider.KssUser;
import cn.sybedor.android.sdk.AuthCallbackListener;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.api.LoginExtra;
import cn.sybedor.android.sdk.api.ThirdPartyType;
import cn.sybedor.android.sdk.api.TransmitListener;
import cn.sybedor.android.sdk.exception.ApiException;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.exception.KscRuntimeException;
import cn.sybedor.android.sdk.model.SybedorUser;
import cn.sybedor.android.sdk.model.SessionArray;
import cn.sybedor.android.sdk.model.SessionInfo;
import cn.sybedor.android.sdk.model.TokenArray;
import cn.sybedor.android.sdk.oauth.AccessType;
import cn.sybedor.android.sdk.oauth.SybedorOAuthSession;
import cn.sybedor.android.sdk.oauth.OAuthSession;
import cn.sybedor.android.sdk.oauth.OAuthToken;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.IAccountListener;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.aidl.IAuthExpiredListener;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.service.aidl.UserInfo;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.utils.SqlUtils;
import cn.sybedor.android.utils.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.util.LangUtils;

public class KscAccountService extends IAccountService.Stub implements ServiceComponent {
    
    protected static final String LOG_TAG = "KscAccountService";
    final KscService mService;
    final ContentResolver mResolver;
    private final SharedPreferences mPreferences;
    /**
     * Maps a lowercased account name to its SybedorApi. isLogined treats the presence of an entry
     * as logged in, whether or not the account is marked expired. The methods that write this map
     * hold this object's monitor.
     */
    private final HashMap mApis;
    /**
     * Maps a lowercased account to a Boolean expiry mark. false means authExpired marked it but
     * nobody has handled it yet. true means handleExpiredAccount has claimed it, or init found the
     * stored user already expired. Any key here makes getUnexpiredApi return null and drops the
     * account from getLoginedAccounts(true).
     */
    private final HashMap mExpiredAccounts;
    
    private static final String ACTION_CHECK_TOKEN = "IAccountService.CHECK_TOKEN";
    /**
     * Broadcast target for the token-age alarm, built once with the action's hash as request code
     * and FLAG_UPDATE_CURRENT. Because checkTokenTime cancels and then sets this same
     * PendingIntent, a new alarm replaces the earlier one instead of adding a second.
     */
    private final PendingIntent mCheckTokenOperation;
    
    private static final String PREF_NAME = "kss_account_serv";
    private static final String PREF_KEY_CURRENT_ACCOUNT = "current_account";
    
    /**
     * Same value as the platform's Context.MODE_MULTI_PROCESS; storeUserId opens its preference
     * file with it.
     */
    private static final int MODE_MULTI_PROCESS = 4;
    
    /**
     * Five minutes in milliseconds (300,000). checkTokenTime returns early when the current time
     * is less than this from mLatestCheckTime.
     */
    private static final long CHECK_DUR = 1000 * 60 * 5;
    /**
     * Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000. That is below the int maximum of
     * 2,147,483,647, so the int product does not overflow before it is widened to long. checkToken
     * refreshes any token older than this.
     */
    private static final long RELOGIN_DUR = 1000 * 60 * 60 * 24 * 7;
    /**
     * Smallest token_time over the stored users, or -1 when none is known. init and
     * updateOldestTokenTime set it, and checkTokenTime reads it to place the next alarm.
     */
    private long mOldestTokenTime = -1;
    private long mLatestCheckTime = -1;
    
    /**
     * Only wires up fields. No accounts are loaded until onStart calls init, and both listener
     * lists stay null until onCreate.
     */
    public KscAccountService(KscService svc) {
        mService = svc;
        mResolver = svc.getContentResolver();
        mPreferences = PreferenceUtils.getPreferences(svc, PREF_NAME);
        
        mApis = new HashMap();
        mExpiredAccounts = new HashMap();
        mEventQueue = new LinkedList();
        
        // Explicit intent for the service's own class carrying ACTION_CHECK_TOKEN, the action this
        // component registers for in onCreate.
        Intent intent = new Intent(mService, mService.getClass());
        intent.setAction(ACTION_CHECK_TOKEN);
        mCheckTokenOperation = PendingIntent.getBroadcast(mService,
                ACTION_CHECK_TOKEN.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
                );
    }
    
    /**
     * Marks an account as expired but never overwrites an existing mark, so a true value set by
     * handleExpiredAccount survives and a repeated call cannot restart handling. With markOnly
     * false it also queues ExpireAccountTask on the api thread. Empty or null names are ignored,
     * and the name is lowercased to match the map keys.
     */
    void authExpired(String account, boolean markOnly) {
        if (!TextUtils.isEmpty(account)) {
            account = account.toLowerCase();
            synchronized(KscAccountService.this) {
                if (!mExpiredAccounts.containsKey(account)) {
                    mExpiredAccounts.put(account, false);
                }
            }
            
            if (!markOnly) {
                mService.runOnApiThread(new ExpireAccountTask(this, account));
            }
        }
    }
    
    /**
     * Delivers a Result to a remote callback. A null callback is skipped, and a RemoteException
     * (for example from a dead client process) is logged rather than thrown, so callers can use
     * this inside finally blocks.
     */
    final void callback(Result result, ICallback cb) {
        if (cb != null) {
            try {
                cb.done(result);
            } catch (RemoteException e) {
                Logger.e(LOG_TAG, "Failed on callback.", e);
            }
        }
    }
    
    /**
     * Runs on the CHECK_TOKEN event. For each account in mApis, expired ones included, whose
     * stored token_time is at least RELOGIN_DUR old, it queues a TokenRefreshTask. Nothing happens
     * without a network connection or without logged-in accounts.
     */
    private void checkToken() {
        String[] accounts = getLoginedAccounts(false);
        if (accounts == null || accounts.length <= 0) return;
        
        if (!NetworkUtils.isConnected(mService)) {
            return;
        }
        
        long checkTime = TimeUtils.now();
        for (String account : accounts) {
            KssUser user = KssUser.getUser(mResolver, account);
            if (user == null) continue;
            long tokenTime = user.getLong("token_time");
            if (tokenTime < 0) continue;
            // The comparison is inclusive. Example: a token_time of 1,000,000 becomes due once
            // checkTime reaches 1,000,000 + 604,800,000 = 605,800,000.
            if (tokenTime + RELOGIN_DUR <= checkTime) {
                mService.runOnApiThread(new TokenRefreshTask(this, account, user));
            }
        }
    }
    
    /**
     * Schedules the next token check from mOldestTokenTime. If the oldest token's seven-day limit
     * is still ahead, an alarm is set for that moment. Otherwise the check runs now through a
     * self-sent CHECK_TOKEN event, which onReceiveEvent passes to checkToken. Returns at once
     * while mOldestTokenTime is negative.
     */
    private void checkTokenTime() {
        if (mOldestTokenTime < 0) return;
        long now = TimeUtils.now();
        if (Math.abs(now - mLatestCheckTime) < CHECK_DUR) return;
        
        long expire = mOldestTokenTime + RELOGIN_DUR;
        if (expire > now) {
            AlarmManager am = (AlarmManager) mService.getSystemService(Context.ALARM_SERVICE);
            // Converts an expiry measured on the TimeUtils.now clock into an ELAPSED_REALTIME
            // alarm time by adding the remaining milliseconds to SystemClock.elapsedRealtime.
            // Example: an expiry two hours ahead gives elapsedRealtime + 7,200,000.
            long alarmTime = expire - TimeUtils.now() + SystemClock.elapsedRealtime();
    
            // Cancelling first leaves at most one pending check alarm.
            am.cancel(mCheckTokenOperation);
            am.set(
                    AlarmManager.ELAPSED_REALTIME,
                    alarmTime,
                    mCheckTokenOperation);
        } else {
            // Already past the limit, so no alarm is set and the event goes out now.
            // onReceiveEvent handles CHECK_TOKEN only when this component is the sender, which it
            // is here.
            Intent intent = new Intent(mService, getClass());
            intent.setAction(ACTION_CHECK_TOKEN);
            mService.sendEvent(this, intent);
        }
    }
    
    /**
     * Supplies exactly one content provider, a KscUserProvider for account rows, mounted under the
     * given path of the parent provider.
     */
    public static ArrayList createProvider(BaseDataProvider parent, String path) {
        ArrayList result = new ArrayList(1);
        result.add(new KscUserProvider(parent, path));
        return result;
    }
    
    // Actions run on the api thread
    private static final int ACTION_UPDATE_ACCOUNT_INFO = 0;
    private static final int ACTION_CHECK_IN = 1;
    private static final int ACTION_BIND_EMAIL = 2;
    private static final int ACTION_BIND_MOBILE = 3;
    private static final int ACTION_DELETE_SESSIONS = 4;
    private static final int ACTION_ASSIGN_TOKEN = 5;
    private static final int ACTION_AUTHORIZED_OTHER = 6;
    private static final int ACTION_UPDATE_PASSWORD = 7;
    private static final int ACTION_SEND_WEIBO_TO_ADD_SPACE = 8;
    private static final int ACTION_UPLOAD_PORTRAIT = 9;
    private static final int ACTION_BIND_WITH_EMAIL = 10;
    private static final int ACTION_BIND_WITH_MOBILE = 11;
    private static final int ACTION_CHECK_BIND = 12;
    private static final int ACTION_REQUEST_VERIFY_BIND = 13;
    private static final int ACTION_VERIFY_BIND = 14;
    private static final int ACTION_REQUEST_CHANGE_BIND = 15;
    private static final int ACTION_CHANGE_BIND = 16;
    private static final int ACTION_REQUEST_EMAIL_BIND = 17;
    private static final int ACTION_REQUEST_MOBILE_BIND = 18;
    private static final int ACTION_USER_POINTS = 19;
    
    // Keys of the parameters passed to the api thread
    private static final String EXTRA_KEY = "KscAccountService.KEY";
    private static final String EXTRA_EXPIRES_TIME = "KscAccountService.EXPIRES_TIME";
    private static final String EXTRA_OLD_PASSWORD = "KscAccountService.OLD_PASSWORD";
    private static final String EXTRA_NEW_PASSWORD = "KscAccountService.NEW_PASSWORD";
    private static final String EXTRA_DELETE_SELF = "KscAccountService.DELETE_SELF";
    private static final String EXTRA_DELETE_OPEN_API = "KscAccountService.DELETE_OPEN_API";
    private static final String EXTRA_DELETE_API = "KscAccountService.DELETE_API";
    private static final String EXTRA_EMAIL = "KscAccountService.EMAIL";
    private static final String EXTRA_WEIBO_TOKEN = "KscAccountService.WEIBO_TOKEN";
    private static final String EXTRA_CHECK_TYPE = "KscAccountService.CHECK_TYPE";
    private static final String EXTRA_BIND = "KscAccountService.BIND";
    private static final String EXTRA_NEW_BIND = "KscAccountService.NEW_BIND";
    private static final String EXTRA_CODE = "KscAccountService.CODE";
    
    // for pendingEvent
    private LinkedList mEventQueue;
    /**
     * Remote listeners for expiry and auth failure. onCreate creates them and onDestroy kills them
     * and sets them to null, so registration calls made outside that window are dropped.
     */
    private RemoteCallbackList mExpiredListeners;
    private RemoteCallbackList mAccountListeners;
    /**
     * Set to true at the end of init. isLogined(account, includeExpired) polls it, and volatile
     * makes the write visible to those polling Binder threads.
     */
    private volatile boolean mInited = false;
    
    /**
     * Common entry for actions run on the api thread. It finds the account's SybedorApi, runs the
     * requested action and answers the callback on every path except an interruption. A missing
     * API becomes error 500001, and any Throwable is stored in the Result rather than thrown.
     */
    final void doApiAction(
            int api, 
            String account, 
            Bundle params, 
            ICallback cb
    ) {
        // The Result is built from the account as passed, before lowercasing, so the reply echoes
        // the caller's spelling while the lookup uses the lowercased key.
        Result r =  new Result(account);
        SybedorApi sybedor = null;
        if (account != null) account = account.toLowerCase();
        try {
            sybedor = getApi(account);
            if (sybedor == null) {
                throw new KscRuntimeException(500001, 
                        "Account not login");
            }
            
            handleApiAction(api, sybedor, account, params, r);
        } catch (Throwable e) {
            if (e != null) {
                r.setError(e);
                if (e instanceof ApiException) {
                    int reason = ((ApiException) e).getErrorCode();
                    // Error 240106 only marks the account: authExpired(account) passes markOnly
                    // true and queues no ExpireAccountTask.
                    if (reason == 240106) {
                        // Token 失效
                        authExpired(account);
                    }
                }
                Logger.d(LOG_TAG, "Failed on do ApiAction in AccountServ for action:" + api, e);
            }
            if (e instanceof InterruptedException) {
                // an interrupted action is not reported back
                return;
            }
        }
        callback(r, cb);
    }

    /**
     * Routes an ACTION_ code to its do* method, taking arguments from the Bundle built by the
     * matching public method. With a null Bundle, strings become null, booleans false, the expiry
     * 0 and the check type -1. Unknown codes do nothing. Only some actions put a value into the
     * Result; the others signal success just by the absence of an error.
     */
    private void handleApiAction(
            int api,
            SybedorApi sybedor, 
            String account, 
            Bundle params, 
            Result result
    ) throws KscException, InterruptedException {
        switch(api) {
        case ACTION_UPDATE_ACCOUNT_INFO:
        {
            doUpdateUserInfo(sybedor, account, result);
            break;
        }
        case ACTION_CHECK_IN:
        {
            doCheckIn(sybedor, account, result);
            break;
        }
        case ACTION_BIND_EMAIL:
        {
            // The mobile and password keys are literal strings. bindAccount, bindMobile,
            // bindWithEmail and bindWithMobile write the same literals, so both sides must change
            // together.
            doBindEmail(sybedor, params == null ? null : params.getString(EXTRA_EMAIL),
                    params == null ? null : params.getString("IAccountService.PASSWORD"),
                            result);
            break;
        }
        case ACTION_BIND_MOBILE:
        {
            doBindMobile(sybedor, 
                    params == null ? null : params.getString("IAccountService.MOBILE"),
                    params == null ? null : params.getString("IAccountService.PASSWORD"),
                    params == null ? null : params.getString(EXTRA_CODE),
                    result
            );
            break;
        }
        case ACTION_BIND_WITH_EMAIL:
        {
            doBindWithEmail(sybedor, params == null ? null : params.getString(EXTRA_EMAIL),
                    params == null ? null : params.getString("IAccountService.PASSWORD"),
                            params == null ? null : params.getString(EXTRA_CODE));
            break;
        }
        case ACTION_BIND_WITH_MOBILE:
        {
            doBindWithMobile(sybedor, 
                    params == null ? null : params.getString("IAccountService.MOBILE"),
                    params == null ? null : params.getString("IAccountService.PASSWORD"),
                            params == null ? null : params.getString(EXTRA_CODE));
            break;
        }
        case ACTION_DELETE_SESSIONS:
        {
            // All three flags are read here, but doDeleteSessions uses deleteSelf only for the
            // open-API token sweep.
            boolean deleteSelf = params == null ? false : 
                params.getBoolean(EXTRA_DELETE_SELF);
            boolean deleteOpenApi = params == null ? false : 
                params.getBoolean(EXTRA_DELETE_OPEN_API);
            boolean deleteApi = params == null ? false : 
                params.getBoolean(EXTRA_DELETE_API);
            doDeleteSessions(sybedor, account, deleteSelf, deleteOpenApi, deleteApi, result);
            break;
        }
        case ACTION_ASSIGN_TOKEN:
        {
            doAssignToken(sybedor, result);
            break;
        }
        case ACTION_AUTHORIZED_OTHER:
        {
            doAuthorizedOther(sybedor, account, params == null ? null : params.getString(EXTRA_KEY), 
                    params == null ? 0 : params.getLong(EXTRA_EXPIRES_TIME),
                            result);
            break;
        }
        case ACTION_UPDATE_PASSWORD:
        {
            doChangePassword(sybedor, account,
                    params == null ? null : params.getString(EXTRA_OLD_PASSWORD),
                    params == null ? null : params.getString(EXTRA_NEW_PASSWORD),
                    result);
            break;
        }
        case ACTION_SEND_WEIBO_TO_ADD_SPACE:
        {
            doSendWeiboToAddSpace(sybedor, 
                    params == null ? null : params.getString(EXTRA_WEIBO_TOKEN),
                    result
            );
            break;
        }
        case ACTION_UPLOAD_PORTRAIT:
        {
            // The portrait path is read from the key "data", not from an EXTRA_ constant.
            doUploadPortrait(account, sybedor, 
                    params == null ? null : params.getString("data"),
                    result);
            break;
        }
        case ACTION_CHECK_BIND:
        {
            doCheckBind(sybedor,
                    params == null ? -1 : params.getInt(EXTRA_CHECK_TYPE),
                    result);
            break;
        }
        case ACTION_CHANGE_BIND:
        {
            doChangeBind(sybedor,
                    params == null ? null : params.getString(EXTRA_BIND),
                    params == null ? null : params.getString(EXTRA_NEW_BIND),
                    params == null ? null : params.getString(EXTRA_CODE)
            );
            break;
        }
        case ACTION_REQUEST_CHANGE_BIND:
        {
            doRequestChangeBind(sybedor,
                    params == null ? null : params.getString(EXTRA_BIND),
                    params == null ? null : params.getString(EXTRA_NEW_BIND)
            );
            break;
        }
        case ACTION_REQUEST_VERIFY_BIND:
        {
            doRequestVerifyBind(sybedor,
                    params == null ? null : params.getString(EXTRA_BIND)
            );
            break;
        }
        case ACTION_VERIFY_BIND:
        {
            doVerifyBind(sybedor,
                    params == null ? null : params.getString(EXTRA_BIND),
                    params == null ? null : params.getString(EXTRA_CODE)
            );
            break;
        }
        case ACTION_REQUEST_MOBILE_BIND:
        {
            doReuqestBindMobile(sybedor,
                    params == null ? null : params.getString("IAccountService.MOBILE")
            );
            break;
        }
        case ACTION_REQUEST_EMAIL_BIND:
        {
            doReuqestBindEmail(sybedor,
                    params == null ? null : params.getString(EXTRA_EMAIL)
            );
            break;
        }
        case ACTION_USER_POINTS:
        {
            doUserPoint(sybedor, result);
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * Returns the long time value from assignToken; both flags passed to the API are false.
     */
    private void doAssignToken(SybedorApi sybedor, Result result) throws KscException, InterruptedException {
        long time = sybedor.assignToken(false, false);
        result.setLongResult(time);
    }
    
    private void doAuthorizedOther(SybedorApi sybedor, String account,
            String key, long expires, Result result) throws KscException, InterruptedException {
        sybedor.authorizeOther(key, expires);
    }
    
    /**
     * Changes the password while the account is marked expired, so getUnexpiredApi returns null
     * for it during the change. It then logs in again with the new password, and a failed re-login
     * is reported as error 220203 carrying the cause. The mark is removed in every outcome,
     * including when changePassword itself throws and that exception propagates.
     */
    private void doChangePassword(SybedorApi sybedor, String account,
            String oldPassword, String newPassword, Result result) 
            throws KscException, InterruptedException {
        // markOnly is false, so besides placing the mark this queues an ExpireAccountTask on the
        // api thread. An existing mark is kept as it is.
        authExpired(account, false);
        boolean success = false;
        try {
            sybedor.changePassword(oldPassword, newPassword);
            success = true;
        } finally {
            if (success) {
                try {
                    sybedor.login(account, newPassword);
                } catch (Exception e) {
                    throw new KscException(220203, null, e);
                }
            }
            synchronized (KscAccountService.this) {
                mExpiredAccounts.remove(account);
            }
        }
    }
    
    /**
     * Adds up the deletions from two sweeps: openApi removes the tokens listed by listTokens
     * (honoring self), and api removes every session from listSessions. Example: 3 tokens plus 5
     * sessions gives an int result of 8.
     */
    private void doDeleteSessions(SybedorApi sybedor, String account,
            boolean self, boolean openApi, 
            boolean api, Result result
    ) throws KscException, InterruptedException {
        int total = 0;
        if (openApi) {
            total += doDeleteApiSessions(sybedor, account, self);
        }
        if (api) {
            total += doDeleteApiSessions(sybedor, account);
        }
        result.setIntResult(total);
    }

    /**
     * Walks the account's tokens 100 at a time using a numeric offset and deletes each one. Unless
     * includeSelf is set, it skips the token at index 2 of the stored user session. Returns the
     * number of delete calls made.
     */
    private int doDeleteApiSessions(SybedorApi sybedor,
            String account,
            boolean includeSelf
    ) throws KscException, InterruptedException {
        KssUser user = KssUser.getUser(mResolver, account);
        String selfToken = user.getUserSession()[2];
        String nextInput = String.valueOf(0);
        String count = String.valueOf(100);
        int total = 0;
        boolean hasMore;
        do {
            TokenArray tokens = sybedor.listTokens(nextInput, count);
            ArrayList tokenList = null;
            hasMore = false;
            int size = 0;
            if (tokens != null) {
                tokenList = tokens.getList();
                // A full page of 100 asks for another request, and a shorter, empty or null page
                // ends the loop. Example: pages of 100 and then 30 entries make two requests, at
                // offsets "0" and "100".
                hasMore = tokenList != null && tokenList.size() >= 100;
                size = tokenList == null ? 0 : tokenList.size();
            }
            for (int i = 0; i < size; ++i) {
                String token = (String) tokenList.get(i);
                if (!includeSelf && TextUtils.equals(token, selfToken)) continue;
                sybedor.deleteToken(token);
                total ++;
            }
            if (hasMore) {
                nextInput = String.valueOf(
                        Integer.parseInt(nextInput) + 
                        100);
            }
        } while (hasMore);
        return total;
    }
    
    /**
     * Deletes sessions page by page, starting with the input "None" and then passing each page's
     * mLatestTime as the next request's input. A page of 100 or more asks for another page; a null
     * response or null list ends the loop.
     */
    private int doDeleteApiSessions(SybedorApi sybedor,
            String account
    ) throws KscException, InterruptedException {
        String nextInput = "None";
        String count = String.valueOf(100);
        int total = 0;
        boolean hasMore;
        do {
            SessionArray sessions = sybedor.listSessions(nextInput, count);
            ArrayList sesionList = null;
            hasMore = false;
            int size = 0;
            if (sessions != null && sessions.mSessionInfos != null) {
                nextInput = sessions.mLatestTime;
                sesionList = sessions.mSessionInfos;
                hasMore = sesionList.size() >= 100;
                size = sesionList.size();
            }
            for (int i = 0; i < size; ++i) {
                SessionInfo info = (SessionInfo) sesionList.get(i);
                sybedor.deleteSession(info.mSID);
                total ++;
            }
        } while (hasMore);
        return total;
    }
    
    /**
     * Fetches the profile from the server, stores it in the account row and in the
     * shared-preferences user id, and queues a portrait download when the row has no loaded photo.
     * The Result receives the row's UserInfo from the finally block, so a failed fetch still
     * returns the last stored info alongside the error.
     */
    private void doUpdateUserInfo(SybedorApi sybedor, String account,
            Result result
    ) throws KscException, InterruptedException {
        KssUser kssUser = null;
        try {
            kssUser = KssUser.getUser(mResolver, account);
            SybedorUser info = sybedor.fetchUser();
            
            if (info != null) {
                kssUser.setInfo(info);
                storeUserId(account, info.user_id);
                kssUser.commitChange(mResolver);
                if (!kssUser.isPhotoLoaded()) {
                    loadPhoto(kssUser.getAccount(), kssUser.getPhotoUrl(), null);
                }
            } else {
                // A null profile is turned into an exception so doApiAction reports an error,
                // while the finally block still attaches the cached info.
                throw new RuntimeException("Data not return with unknow reason.");
            }
        } finally {
            if (kssUser != null) {
                result.setParcelableResult(kssUser.getInfo());
            }
        }
    }
    
    /**
     * Reached only through pendingExec after dispatchExec drains the queue. PhotoLoadTask does the
     * download and reports through the callback, which is null when the load comes from a profile
     * refresh.
     */
    private void doLoadPhoto(String account, 
            String url,
            PortraitCallback callback
    ) {
        PhotoLoadTask task = new PhotoLoadTask(this, url, account, callback);
        task.execute();
    }
    
    /**
     * Queues a portrait download rather than starting it. queueEvent raises PENDING_EXEC, and when
     * that event comes back to onReceiveEvent, dispatchExec calls doLoadPhoto. An empty or null
     * URL is ignored and the callback is never called.
     */
    private void loadPhoto(
            String account, 
            String uri,
            PortraitCallback callback
    ) {
        if (!TextUtils.isEmpty(uri)) {
            String url = uri;
            Message message = Message.obtain(null, EXEC_LOAD_PORTRAIT, callback);
            Bundle data = message.getData();
            data.putString("account", account);
            data.putString("url", url);
            queueEvent(message);
        }
    }
    
    /**
     * Uploads a portrait, re-encoding it first when needed. A file taller or wider than 480
     * pixels, or not PNG or JPEG, is decoded, scaled to fit and written as JPEG to a temp file.
     * After the upload, the returned portrait info and the uploaded bytes go into the account row.
     * An unrecognised image fails with 501005, I/O errors become a KscException, and the temp file
     * is released in every case.
     */
    private void doUploadPortrait(String account, SybedorApi api,
            String filePath, Result result
    ) throws KscException, InterruptedException {
        TempFileManager tempFileManager = TempFileManager.getInstance(mService, true);
        FileOutputStream out = null;
        File tempFile = null;
        
        try {
            File file = new File(filePath);
            File fileToSave = file;
            
            BitmapFactory.Options option = new BitmapFactory.Options();
            // A bounds-only decode reads the header, so the size and MIME type are known without
            // allocating pixels.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, option);
            // A null MIME type means BitmapFactory could not recognise the file as an image.
            if (option.outMimeType == null) {
                throw new KscException(501005);
            }
            
            boolean canDirectUse = true;
            if (option.outHeight > MAX_PORTRAIT_HEIGHT || 
                    option.outWidth > MAX_PORTRAIT_WIDTH ||
                    !"image/png".equalsIgnoreCase(option.outMimeType) &&
                    !"image/jpeg".equalsIgnoreCase(option.outMimeType)
            ) {
                canDirectUse = false;
            }
            
            if (!canDirectUse) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inInputShareable = true;
                opt.inPurgeable = true;
                try {
                    // inNativeAlloc is set by reflection only where the platform has a public
                    // field of that name. Where it is absent the exception is ignored and decoding
                    // goes on with the other options.
                    Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
                    f.setBoolean(opt, true);
                } catch (Exception e) {
                }
                Bitmap bitmap_temp = BitmapFactory.decodeFile(filePath, opt);
                Bitmap bitmapToSave = bitmap_temp;
                if (bitmap_temp.getHeight() > MAX_PORTRAIT_HEIGHT ||
                        bitmap_temp.getWidth() > MAX_PORTRAIT_WIDTH
                ) {
                    // Taking the smaller ratio keeps the aspect ratio and fits both limits.
                    // Example: 960x720 gives min(480/720, 480/960) = 0.5 and a 480x360 bitmap. A
                    // 300x300 GIF is not scaled, only re-encoded.
                    float scale = Math.min((float)MAX_PORTRAIT_HEIGHT / bitmap_temp.getHeight(),
                            (float)MAX_PORTRAIT_WIDTH / bitmap_temp.getWidth());
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    bitmapToSave = Bitmap.createBitmap(bitmap_temp, 0, 0, 
                            bitmap_temp.getWidth(), bitmap_temp.getHeight(),
                            matrix, true);
                    // The source is recycled here only when a scaled copy replaced it. Otherwise
                    // bitmapToSave is the same object and is recycled after compress.
                    bitmap_temp.recycle();
                }
                
                tempFile = tempFileManager.createFile();
                tempFile.createNewFile();
                out = new FileOutputStream(tempFile);
                
                // If compress reports failure, fileToSave stays the original file, and the
                // unconverted source is uploaded.
                if (bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                    IoUtils.close(LOG_TAG, out);
                    fileToSave = tempFile;
                }
                
                bitmapToSave.recycle();
            } else {
                fileToSave = file;
            }
            
            String portraitInfo = api.uploadPortrait(fileToSave);
            KssUser kssUser = KssUser.getUser(mResolver, account);
            kssUser.setPortraitInfo(portraitInfo);
            
            // The whole uploaded file is read into memory, in a buffer sized from its length, so
            // the row can keep the same bytes that were sent.
            ByteArrayOutputStream os = new ByteArrayOutputStream((int) fileToSave.length());
            FileUtils.copyTo(fileToSave, os);
            
            // The row is committed only when writePhoto accepts the bytes; otherwise the portrait
            // info set above is not written to the provider here.
            if (kssUser.writePhoto(portraitInfo, os.toByteArray())) {
                kssUser.commitChange(mResolver);
            }
        } catch (IOException e) {
            throw KscException.newInstance(e, "Failed on upload portait.");
        } finally {
            // Closes the stream on every path, including when compress failed or an exception
            // skipped the earlier close.
            IoUtils.close(LOG_TAG, out);
            if (tempFile != null) {
                tempFileManager.release(tempFile);
            }
        }
    }
    
    /**
     * The int point count is widened into the Result's long slot.
     */
    private void doUserPoint(SybedorApi api, Result result
    ) throws KscException, InterruptedException {
        int points = api.getPoints();
        result.setLongResult(points);
    }
    
    private static final int MAX_PORTRAIT_WIDTH = 480;
    private static final int MAX_PORTRAIT_HEIGHT = 480;

    /**
     * After a successful check-in, a profile refresh is queued on the api thread. If checkIn
     * throws, no refresh is queued.
     */
    private void doCheckIn(SybedorApi sybedor, String account, Result result
    ) throws KscException, InterruptedException {
        result.setParcelableResult(sybedor.checkIn());
        updateUserInfo(account, null);
    }
    
    private void doBindWithEmail(SybedorApi sybedor, String email, 
            String password, String code) throws KscException, InterruptedException {
        sybedor.bindWithEmail(email, password, code);
    }
    
    /**
     * Both this method and doBindMobile end in bindMobile with mobile, password and code, so
     * ACTION_BIND_MOBILE and ACTION_BIND_WITH_MOBILE reach the same server call.
     */
    private void doBindWithMobile(SybedorApi sybedor, String mobile, 
            String password, String code) throws KscException, InterruptedException {
        sybedor.bindMobile(mobile, password, code);
    }
    
    private void doCheckBind(SybedorApi sybedor, 
            int checkType, Result result) throws KscException, InterruptedException {
        result.setIntResult(sybedor.checkBind(checkType));
    }
    
    private void doVerifyBind(SybedorApi sybedor, String old, String newBind) throws KscException, InterruptedException {
        sybedor.verifyBind(old, newBind);
    }
    
    private void doChangeBind(SybedorApi sybedor, String old, String newBind, 
            String code) throws KscException, InterruptedException {
        sybedor.changeBind(old, newBind, code);
    }
    
    private void doRequestChangeBind(SybedorApi sybedor, String old, String newBind) throws KscException, InterruptedException {
        sybedor.requestChangeBind(old, newBind);
    }
    
    private void doRequestVerifyBind(SybedorApi sybedor, String email) throws KscException, InterruptedException {
        sybedor.requestVerifyBind(email);
    }
    
    private void doBindEmail(
            SybedorApi sybedor,
            String email,
            String password,
            Result result
    ) throws KscException, InterruptedException {
        sybedor.bindEmail(email, password);
    }
    
    private void doReuqestBindEmail(SybedorApi sybedor,
            String email
    ) throws KscException, InterruptedException {
        sybedor.requestBindEmail(email);
    }
    
    private void doBindMobile(
            SybedorApi sybedor,
            String mobile,
            String password,
            String code,
            Result result
    ) throws KscException, InterruptedException {
        sybedor.bindMobile(mobile, password, code);
    }
    
    private void doReuqestBindMobile(SybedorApi sybedor,
            String mobile
    ) throws KscException, InterruptedException {
        sybedor.requestBindMobile(mobile);
    }
    
    /**
     * Sends weiboToken together with a web token fetched first from the same API, so if fetching
     * the web token fails, nothing is sent.
     */
    private void doSendWeiboToAddSpace(SybedorApi sybedor,
            String weiboToken, Result result
    ) throws KscException, InterruptedException {
        sybedor.sendWeibo(weiboToken, sybedor.getWebToken());
    }
    
    /**
     * Handles a marked account once. It claims a false mark by setting it to true, so concurrent
     * or repeated calls return at once. With valid auth it calls refreshToken: success removes the
     * mark and queues a profile refresh, while failure stores the user as expired and notifies
     * listeners. With no API or no valid auth the mark stays true and nothing else happens.
     */
    final void handleExpiredAccount(String account) {
        synchronized(KscAccountService.this) {
            Boolean b = (Boolean) mExpiredAccounts.get(account);
            if (b == null || b.booleanValue() == true) return;
            mExpiredAccounts.put(account, true);
        }
        SybedorApi api = getApi(account);
        if (api == null) return;
        if (api.getAuth() == null || !api.getAuth().isValid()) return;
        try {
            api.refreshToken();
            
            synchronized(KscAccountService.this) {
                mExpiredAccounts.remove(account);
            }
            
            updateUserInfo(account, null);
        } catch (Exception e) {
            KssUser user = KssUser.getUser(mResolver, account);
            if (user != null) {
                user.setExpired();
                user.commitChange(mResolver);
                onAccountExpired(account);
            }
        }
    }
    
    /**
     * Recomputes mOldestTokenTime from every stored user row. A negative running value is replaced
     * by the next row's token_time instead of being compared with it. Example: rows 300, 100, 200
     * give 100; no rows leave -1.
     */
    final void updateOldestTokenTime() {
        Cursor cursor = null;
        try {
            cursor = mResolver.query(KssUser.getContentUri(), 
                    null, null, null, null);
            cursor.moveToFirst();
            
            long oldest = -1;
            while (!cursor.isAfterLast()) {
                KssUser user = new KssUser(cursor);
                long tokenTime = user.getLong("token_time");
                if (oldest >= 0) {
                    tokenTime = Math.min(tokenTime, oldest);
                }
                oldest = tokenTime;
                cursor.moveToNext();
            }
            mOldestTokenTime = oldest;
        } finally {
            IoUtils.close(LOG_TAG, cursor);
        }
    }
    
    /**
     * Adds a size delta to the stored quota_used. A zero delta or an empty account is ignored, and
     * a negative delta reduces the value. Example: quota_used 1,000 with size -200 stores 800.
     */
    private void updateSpaceInfo(String account, long size) {
        if (size == 0 || TextUtils.isEmpty(account)) return;
        account = account.toLowerCase();
        KssUser user = KssUser.getUser(mResolver, account);
        long oldUsed = user.getLong("quota_used");
        user.setLong("quota_used", oldUsed + size);
        user.commitChange(mResolver);
    }
    
    /**
     * Loads every stored user at startup. It tracks the oldest token time, rebuilds a SybedorApi
     * with listeners for each row that has a session, and restores expiry marks; rows without a
     * session register no API. mInited is set only after the cursor is closed, and then the first
     * token check is scheduled.
     */
    private void init() {
        Cursor cursor = null;
        try {
            cursor = mResolver.query(KssUser.getContentUri(), 
                    null, null, null, null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                KssUser user = new KssUser(cursor);
                String account = user.getAccount();
                OAuthSession session = user.getSession(mService);
                long uid = user.getUserId();
                long tokenTime = user.getLong("token_time");
                
                if (mOldestTokenTime >= 0) {
                    tokenTime = Math.min(tokenTime, mOldestTokenTime);
                }
                mOldestTokenTime = tokenTime;
                
                if (session != null) {
                    SybedorApi sybedor = new SybedorApi(mService, session);
                    sybedor.setUserId(uid);
                    mApis.put(account, sybedor);
                    
                    sybedor.setAuthListener(getAuthListener(account));
                    sybedor.setTransmitListener(getDataTransmitListener(account));
                    sybedor.setAccountName(account);
                    
                    // An expired row gets a true mark rather than false, so handleExpiredAccount
                    // does not retry it. Only unexpired accounts announce a login.
                    if (user.isExpired()) {
                        mExpiredAccounts.put(account, true);
                    } else {
                        // The IS_AUTO_LOGIN extra marks this as a restored login. The LOGINED
                        // event comes back to onLogined, which queues a profile refresh and tells
                        // account listeners.
                        Bundle b = new Bundle();
                        b.putBoolean("IAccountService.IS_AUTO_LOGIN", true);
                        sendEvent("IAccountService.LOGINED", account, null, b);
                    }
                }
                cursor.moveToNext();
            }
        } finally {
            IoUtils.close(LOG_TAG, cursor);
        }
        // Written after the loop, so an isLogined call that was waiting sees the complete mApis.
        mInited = true;
        checkTokenTime();
    }
    
    /**
     * Fresh session from the service configuration; the login and registration paths start from it
     * before they obtain their own token.
     */
    final OAuthSession generateEmptySession() {
        return ConfigFactory.getConfig(mService).generateEmptySession();
    }
    
    /**
     * Shared third-party login. It builds a fresh API and logs in with the given credential
     * fields. On success it stores the token and user id, registers the API and clears any expiry
     * mark under the lock, then attaches listeners and announces LOGINED. Errors go into the
     * Result. The callback and the NEW_STAFF broadcast run from finally, so both fire whether or
     * not the login worked.
     */
    private void loginByThirdPart(String account, String openId,
            String what, String who, Bundle opt, boolean isCurrent, ICallback cb, LoginExtra ex) {
        // account must be non-null: it is lowercased before the try block, so a null value throws
        // without ever reaching the callback.
        account = account.toLowerCase();
        OAuthSession session = generateEmptySession();
        
        Result result = new Result(account);
        SybedorApi api = new SybedorApi(mService, session);
        try {
            long uid = api.loginThirdPart(openId,what, who, opt, ex);
            result.setLongResult(uid);
            storeUserId(account, uid);
            
            OAuthToken token = api.getAuth().getToken();
            // The row update, map insertion and mark removal all happen under the same lock as
            // getApi and getUnexpiredApi. Those readers therefore never see the new API while the
            // old expiry mark is still present.
            synchronized(KscAccountService.this) {
                KssUser kssUser = KssUser.getUser(mResolver, account);
                kssUser.setToken(token.getKey(), token.getSecret());
                kssUser.setUserId(uid);
                kssUser.updateLoginDate();
                kssUser.commitChange(mResolver);
                
                mApis.put(account, api);
                mExpiredAccounts.remove(account);
            }
            api.setAuthListener(getAuthListener(account));
            api.setTransmitListener(getDataTransmitListener(account));
            
            sendEvent("IAccountService.LOGINED", account, null);
            if (isCurrent) {
                setCurrentAccount(account);
            }
        } catch (Throwable e) {
            result.setError(e);
        } finally {
            callback(result, cb);
            // Sent whether the login succeeded or failed. logout sends the same action with flags
            // 2001 instead of 2000.
            Intent intent = new Intent("cn.sybedor.android.action.NEW_STAFF");
            intent.setFlags(2000);
            mService.getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * Keeps account-to-user-id pairs in a separate preference file opened with MODE_MULTI_PROCESS,
     * storing the id as a decimal string. A later call for the same account overwrites the value,
     * and commit writes it synchronously.
     */
    private void storeUserId(String account, long uid) {
        SharedPreferences preferences = mService.getSharedPreferences("ksc_account", 
                MODE_MULTI_PROCESS);
        preferences.edit().putString(account, String.valueOf(uid)).commit();
    }
    
    /**
     * Adds the message under the queue lock, then raises PENDING_EXEC. One event may drain several
     * queued messages, and a later event may then find the queue empty.
     */
    private void queueEvent(Message msg) {
        synchronized (mEventQueue) {
            mEventQueue.offer(msg);
        }
        Intent intent = new Intent("IAccountService.PENDING_EXEC");
        mService.sendEvent(this, intent);
    }
    
    /**
     * Drains the queue one message at a time, holding the lock only for poll, so pendingExec can
     * run, and even queue more work, without blocking producers. Each message is recycled back to
     * the Message pool once handled.
     */
    private void dispatchExec() {
        while (true) {
            Message m;
            synchronized (mEventQueue) {
                m = (Message) mEventQueue.poll();
            }
            if (m == null) break;
            pendingExec(m);
            m.recycle();
        }
    }
    
    private static final int EXEC_LOAD_PORTRAIT = 1;
    /**
     * Only EXEC_LOAD_PORTRAIT is handled. Other what values are silently dropped and still
     * recycled by dispatchExec.
     */
    private void pendingExec(Message msg) {
        switch(msg.what) {
        case EXEC_LOAD_PORTRAIT:
        {
            Bundle b = msg.getData();
            doLoadPhoto(b.getString("account"), 
                    b.getString("url"), (PortraitCallback) msg.obj);
            break;
        }
        }
    }
    
    /**
     * Broadcasts to the registered account listeners; equal names, including two nulls, produce no
     * broadcast. RemoteExceptions from dead listeners are ignored so one client cannot stop the
     * rest. finishBroadcast must always follow beginBroadcast.
     */
    private void onCurrentAccountChanged(String oldAccount, String newAccount) {
        if (TextUtils.equals(oldAccount, newAccount)) return;
        final int cnt = mAccountListeners.beginBroadcast();
        for (int i = 0; i < cnt; ++i) {
            try {
                IAccountListener listener = (IAccountListener) mAccountListeners.getBroadcastItem(i);
                listener.onCurrentAccountChanged(oldAccount, newAccount);
            } catch (RemoteException e) {
            }
        }
        mAccountListeners.finishBroadcast();
    }
    
    /**
     * The profile refresh is queued before the listeners hear about the login.
     */
    private void onLogined(String account) {
        updateUserInfo(account, null);
        final int cnt = mAccountListeners.beginBroadcast();
        for (int i = 0; i < cnt; ++i) {
            try {
                IAccountListener listener = (IAccountListener) mAccountListeners.getBroadcastItem(i);
                listener.onLogined(account);
            } catch (RemoteException e) {
            }
        }
        mAccountListeners.finishBroadcast();
    }
    
    private void onLogout(String account) {
        final int cnt = mAccountListeners.beginBroadcast();
        for (int i = 0; i < cnt; ++i) {
            try {
                IAccountListener listener = (IAccountListener) mAccountListeners.getBroadcastItem(i);
                listener.onLogout(account);
            } catch (RemoteException e) {
            }
        }
        mAccountListeners.finishBroadcast();
    }
    
    private void onDeleteAccount(String account) {
        final int cnt = mAccountListeners.beginBroadcast();
        for (int i = 0; i < cnt; ++i) {
            try {
                IAccountListener listener = (IAccountListener) mAccountListeners.getBroadcastItem(i);
                listener.onDeleteAccount(account);
            } catch (RemoteException e) {
            }
        }
        mAccountListeners.finishBroadcast();
    }
    
    /**
     * Announces an expired account three ways: an EXPIRED service event, onAuthExpired on each
     * registered expiry listener, and the configured AUTH_FAILED broadcast with state
     * auth_expired. Listener errors of any kind are logged and skipped.
     */
    private void onAccountExpired(String account) {
        sendEvent("IAccountService.EXPIRED", account, null);
        
        if (mExpiredListeners != null) {
            int size = mExpiredListeners.beginBroadcast();
            for (int i = 0; i < size; ++i) {
                try {
                    IAuthExpiredListener listener = (IAuthExpiredListener) mExpiredListeners.getBroadcastItem(i);
                    if (listener == null) continue;
                    listener.onAuthExpired(account);
                } catch (Throwable e) {
                    Logger.d(LOG_TAG, "onAuthExpired return a error", e);
                }
            }
            mExpiredListeners.finishBroadcast();
        }
        sendAuthFailedBroadcase(account, "auth_expired");
    }
    
    /**
     * Reacts to rejected credentials. If the account is known, expired or not, it is logged out;
     * then expiry listeners get onAuthFailed, and the AUTH_FAILED broadcast carries auth_invalid.
     * isLogined with true waits for init, so this can block until startup finishes.
     */
    final void onAuthFailed(String account) {
        if(!isLogined(account, true)) return;
        logout(account, null);
        
        if (mExpiredListeners != null) {
            int size = mExpiredListeners.beginBroadcast();
            for (int i = 0; i < size; ++i) {
                try {
                    IAuthExpiredListener listener = (IAuthExpiredListener) mExpiredListeners.getBroadcastItem(i);
                    if (listener == null) continue;
                    listener.onAuthFailed(account);
                } catch (Throwable e) {
                    Logger.d(LOG_TAG, "onAuthFailed return a error", e);
                }
            }
            mExpiredListeners.finishBroadcast();
        }
        sendAuthFailedBroadcase(account, "auth_invalid");
    }
    
    /**
     * The action name comes from the configuration's AUTH_FAILED entry. The AUTH_STATE extra tells
     * receivers whether the account expired or became invalid.
     */
    private void sendAuthFailedBroadcase(String account, String action) {
        String actionStr = ConfigFactory.getConfig(mService).getAction("AUTH_FAILED");
        Intent intent = new Intent(actionStr);
        intent.putExtra("account", account);
        intent.putExtra("IAccountService.AUTH_STATE", action);
        mService.sendBroadcast(intent);
    }
    
    private Intent sendEvent(String type, String account, String oldAccount) {
        return sendEvent(type, account, oldAccount, null);
    }
    
    /**
     * Builds an event intent and sends it on the service bus. With an empty account nothing is
     * sent and null is returned. The old account and the extra Bundle are added only when present.
     */
    private Intent sendEvent(String type, String account, String oldAccount, Bundle b) {
        Intent intent = null;
        
        if (!TextUtils.isEmpty(account)) {
            intent = new Intent(type);
            intent.putExtra("account", account);
            if (!TextUtils.isEmpty(oldAccount)) {
                intent.putExtra("IAccountService.OLD_ACCOUNT", oldAccount);
            }
            if (b != null) {
                intent.putExtras(b);
            }
            mService.sendEvent(this, intent);
        }
        
        return intent;
    }
    
    private TransmitListener getDataTransmitListener(String account) {
        return new DataTransmitListener(this, account);
    }
    
    private AuthCallbackListener getAuthListener(String account) {
        return new AuthListener(this, account);
    }

    /**
     * Declares its dependency list as a one-element array holding null.
     */
    public static String[] getDepends() {
        return new String[]{
                null
        };
    }
    
    public IBinder getBinder() {
        return this;
    }
    
    public long needKeepService() {
        return 0;
    }

    /**
     * Creates the listener lists only if they are absent, so a repeated onCreate keeps existing
     * registrations, then subscribes to the events handled in onReceiveEvent. CHECK_TOKEN is
     * registered both as an action (alarm delivery) and as an event (self-sent from
     * checkTokenTime).
     */
    public void onCreate() {
        if (mExpiredListeners == null) {
            mExpiredListeners = new RemoteCallbackList();
        }
        if (mAccountListeners == null) {
            mAccountListeners = new RemoteCallbackList();
        }
        
        mService.registerActionListener(ACTION_CHECK_TOKEN, this);
        mService.registerEventListener("IAccountService.LOGINED", this);
        mService.registerEventListener("IAccountService.LOGOUT", this);
        mService.registerEventListener("IAccountService.DELETE", this);
        mService.registerEventListener("IAccountService.CURRENT_CHANGED", this);
        mService.registerEventListener(ACTION_CHECK_TOKEN, this);
        mService.registerEventListener("IAccountService.SPACE_CHANGED", this);
        mService.registerEventListener("IPushService.PUSH", this);
        mService.registerEventListener("KscService.CONNECTIVITY_CHANGE", this);
        mService.registerEventListener("IAccountService.PENDING_EXEC", this);
    }

    /**
     * Kills both listener lists, dropping every remote registration, and sets them to null so
     * later register calls are ignored. Then it unsubscribes every event and the action registered
     * in onCreate.
     */
    public void onDestroy() {
        if (mExpiredListeners != null) {
            mExpiredListeners.kill();
            mExpiredListeners = null;
        }
        if (mAccountListeners != null) {
            mAccountListeners.kill();
            mAccountListeners = null;
        }
        
        mService.unregisterEventListener("IAccountService.LOGINED", this);
        mService.unregisterEventListener("IAccountService.LOGOUT", this);
        mService.unregisterEventListener("IAccountService.DELETE", this);
        mService.unregisterEventListener("IAccountService.CURRENT_CHANGED", this);
        mService.unregisterEventListener(ACTION_CHECK_TOKEN, this);
        mService.unregisterEventListener("IAccountService.SPACE_CHANGED", this);
        mService.unregisterEventListener("IPushService.PUSH", this);
        mService.unregisterEventListener("KscService.CONNECTIVITY_CHANGE", this);
        mService.unregisterEventListener("IAccountService.PENDING_EXEC", this);
        mService.unregisterActionListener(ACTION_CHECK_TOKEN);
    }

    public void onEventSent(Intent event) {}

    /**
     * Startup loading happens here rather than in the constructor, so the provider queries and
     * LOGINED events run once the service starts this component.
     */
    public void onStart() {
        init();
    }

    /**
     * Events sent by this component drive its own lifecycle handlers. SPACE_CHANGED, connectivity
     * changes and pushes are accepted from any non-null sender, and events with a null sender are
     * dropped entirely.
     */
    public void onReceiveEvent(
            ServiceComponent sender, Intent event
    ) {
        if (sender == null) return;
        String action = event.getAction();
        String account = event.getStringExtra("account");
        if (sender == this) {
            if (TextUtils.equals(action, "IAccountService.LOGINED")) {
                onLogined(account);
            } else if (TextUtils.equals(action, "IAccountService.CURRENT_CHANGED")) {
                onCurrentAccountChanged(event.getStringExtra("IAccountService.OLD_ACCOUNT"), account);
            } else if (TextUtils.equals(action, "IAccountService.LOGOUT")) {
                onLogout(account);
            } else if (TextUtils.equals(action, "IAccountService.DELETE")) {
                onDeleteAccount(account);
            } else if (TextUtils.equals(action, ACTION_CHECK_TOKEN)) {
                checkToken();
            } else if (TextUtils.equals(action, "IAccountService.PENDING_EXEC")) {
                dispatchExec();
            }
        }
        
        // A missing SIZE extra reads as 0, which updateSpaceInfo ignores.
        if (TextUtils.equals(action, "IAccountService.SPACE_CHANGED")) {
            updateSpaceInfo(account, event.getLongExtra("IAccountService.SIZE", 0));
        } else if (TextUtils.equals(action, "KscService.CONNECTIVITY_CHANGE")) {
            checkTokenTime();
        } else if (TextUtils.equals(action, "IPushService.PUSH")) {
            // A push queues a profile refresh for the account named in the event.
            updateUserInfo(account, null);
        }
    }
    
    /**
     * Alarm delivery recomputes the schedule through checkTokenTime. Once the expiry has passed,
     * that method raises the CHECK_TOKEN event, which in turn runs checkToken.
     */
    public void onReceiveAction(Intent action) {
        if (TextUtils.equals(action.getAction(), ACTION_CHECK_TOKEN)) {
            checkTokenTime();
        }
    }

    public void assignNewToken(String account, ICallback cb) {
        mService.runOnApiThread(new AssignTokenTask(this, account, cb));
    }

    /**
     * The Binder entry only marks the account and never queues ExpireAccountTask.
     */
    public void authExpired(String account) {
        authExpired(account, true);
    }

    /**
     * Public action methods like this one only store their arguments under the keys
     * handleApiAction reads, queue a task on the api thread and return before any network work
     * happens.
     */
    public void authorizedToOther(
            String account, 
            String key, 
            long expires,
            ICallback cb
    ) {
        Bundle b = new Bundle();
        b.putString(EXTRA_KEY, key);
        b.putLong(EXTRA_EXPIRES_TIME, expires);
        mService.runOnApiThread(new AuthorizeOtherTask(this, account, b, cb));
    }

    public void changePassword(String account, String oldPW, String newPW,
            ICallback cb
    ) {
        mService.runOnApiThread(new ChangePasswordTask(this, oldPW, 
                newPW, account, cb));
    }

    public void changeBind(
            String account, 
            String old, 
            String newBind,
            String code, 
            ICallback cb
    ) {
        Bundle b = new Bundle();
        b.putString(EXTRA_BIND, old);
        b.putString(EXTRA_NEW_BIND, newBind);
        b.putString(EXTRA_CODE, code);
        mService.runOnApiThread(new ChangeBindTask(this, account, b, cb));
    }

    public void checkBind(String account, int checkType, ICallback cb) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_CHECK_TYPE, checkType);
        mService.runOnApiThread(new CheckBindTask(this, account, b, cb));
    }

    public void requestChangeBind(String account, String old, String newBind,
            ICallback cb
    ) {
        Bundle b = new Bundle();
        b.putString(EXTRA_BIND, old);
        b.putString(EXTRA_NEW_BIND, newBind);
        mService.runOnApiThread(new RequestChangeBindTask(
                this, account, b, cb));
    }

    public void requestVerifyBind(String account, String email, ICallback cb) {
        Bundle b = new Bundle();
        b.putString(EXTRA_BIND, email);
        mService.runOnApiThread(new RequestVerifyBindTask(this, account, b, cb));
    }

    public void verifyBind(String account, String bind, String code, ICallback cb) {
        Bundle b = new Bundle();
        b.putString(EXTRA_BIND, bind);
        b.putString(EXTRA_CODE, code);
        mService.runOnApiThread(new VerifyBindTask(this, account, b, cb));
    }

    public void requestBindMobile(String account, String mobile, ICallback cb) {
        Bundle b = new Bundle();
        b.putString("IAccountService.MOBILE", mobile);
        mService.runOnApiThread(new RequestBindMobileTask(this, account, b, cb));
    }

    public void requestBindEmail(String account, String email, ICallback cb) {
        Bundle b = new Bundle();
        b.putString(EXTRA_EMAIL, email);
        mService.runOnApiThread(new RequestBindEmailTask(this, account, b, cb));
    }

    public void bindAccount(String account, String email, String password,
            ICallback cb
    ) {
        Bundle b = new Bundle();
        b.putString(EXTRA_EMAIL, email);
        b.putString("IAccountService.PASSWORD", password);
        mService.runOnApiThread(new BindEmailTask(this, account, b, cb));
    }

    public void bindMobile(String account, String mobile, String password,
            String code, ICallback cb
    ) {
        Bundle b = new Bundle();
        b.putString("IAccountService.MOBILE", mobile);
        b.putString("IAccountService.PASSWORD", password);
        b.putString(EXTRA_CODE, code);
        mService.runOnApiThread(new BindMobileTask(this, account, b, cb));
    }

    public void bindWithEmail(String account, String email, String password,
            String code, ICallback cb
    ) {
        Bundle b = new Bundle();
        b.putString(EXTRA_EMAIL, email);
        b.putString("IAccountService.PASSWORD", password);
        b.putString(EXTRA_CODE, code);
        mService.runOnApiThread(new BindWithEmailTask(this, account, b, cb));
    }

    public void bindWithMobile(String account, String mobile, String password,
            String code, ICallback cb
    ) {
        Bundle b = new Bundle();
        b.putString("IAccountService.MOBILE", mobile);
        b.putString("IAccountService.PASSWORD", password);
        b.putString(EXTRA_CODE, code);
        mService.runOnApiThread(new BindWithMobileTask(this, account, b, cb));
    }

    public void checkin(String account, ICallback cb) {
        mService.runOnApiThread(new CheckInTask(this, account, cb));
    }

    /**
     * Asks other components to clear an account's data. The intent is first sent synchronously, so
     * those handlers have run before the second, asynchronous send of the same intent.
     */
    public void cleanUserData(
            String account, 
            boolean cleanDb,
            boolean cleanDownloaded
    ) {
        Intent intent = new Intent("IAccountService.CLEAN_DATA");
        intent.putExtra("account", account);
        intent.putExtra("IAccountService.CLEAR_DB", cleanDb);
        intent.putExtra("IAccountService.CLEAR_DOWNLOADED", cleanDownloaded);
        mService.syncSendEvent(this, intent);
        mService.sendEvent(this, intent);
    }

    /**
     * Removes an account completely. It clears the current account if this was it, drops the API
     * and expiry mark, and detaches the auth listener so later token errors do not reach this
     * service. Then it deletes the provider row, announces DELETE and replies. account must be
     * non-null.
     */
    public void delete(String account, ICallback cb) {
        account = account.toLowerCase();
        Result result = new Result(account);
        if (LangUtils.equals(account, getCurrentAccount())) {
            // This stores "" as the current account. sendEvent sends nothing for an empty name, so
            // no CURRENT_CHANGED event results.
            setCurrentAccount("");
        }
        
        synchronized(this) {
            SybedorApi api = (SybedorApi) mApis.remove(account);
            mExpiredAccounts.remove(account);
            if (api != null) {
                api.setAuthListener((AuthCallbackListener) null); 
            }
            KssUser user = KssUser.getUser(mResolver, account);
            user.delete(mResolver);
        }
        sendEvent("IAccountService.DELETE", account, null);
        callback(result, cb);
    }

    public void deleteSessions(String account, boolean self, 
            boolean openToken, boolean api, ICallback cb
    ) {
        Bundle b = new Bundle();
        b.putBoolean(EXTRA_DELETE_OPEN_API, openToken);
        b.putBoolean(EXTRA_DELETE_API, api);
        b.putBoolean(EXTRA_DELETE_SELF, self);
        mService.runOnApiThread(new DeleteSessionsTask(this, account, b, cb));
    }

    /**
     * Lists the stored account names from the provider. With no rows, the Result carries no string
     * list at all rather than an empty one.
     */
    public Result getAccountList() {
        Result result = new Result();
        List users = KssUser.getUserList(mResolver);
        int size = users.size();
        if (size > 0) {
            ArrayList list = new ArrayList();
            for (Object obj : users) {
                KssUser user = (KssUser) obj;
                list.add(user.getAccount());
            }
            result.setStringListResult(list);
        }
        return result;
    }
    
    /**
     * Looks up by exact key, so callers must pass the lowercased name that the login paths store.
     */
    public synchronized SybedorApi getApi(String account) {
        SybedorApi sybedor = (SybedorApi) mApis.get(account);
        return sybedor;
    }
    
    /**
     * Any expiry mark, false or true, hides the API, so actions that need a working token see the
     * account as unavailable while it is being handled.
     */
    public synchronized SybedorApi getUnexpiredApi(String account) {
        return mExpiredAccounts.containsKey(account) ? 
                null : (SybedorApi) mApis.get(account);
    }
    
    /**
     * Returns a snapshot of the logged-in names; with forApi true, marked accounts are removed.
     * The result is a new array built from a copied set, not a view of mApis.
     */
    public String[] getLoginedAccounts(boolean forApi) {
        if (mApis == null) return null;
        
        HashSet accounts = new HashSet(mApis.keySet());
        if (forApi && mExpiredAccounts != null) {
            Iterator itr = mExpiredAccounts.keySet().iterator();
            while (itr.hasNext()) {
                String account = (String) itr.next();
                accounts.remove(account);
            }
        }
        return (String[]) accounts.toArray(new String[accounts.size()]);
    }

    /**
     * The size is collected through a synchronous event: handlers write IAccountService.SIZE into
     * the same intent, and 0 is returned when none does.
     */
    public long getUserDataSize(String account) {
        Intent intent = new Intent("IAccountService.GET_DATA_SIZE");
        intent.putExtra("account", account);
        mService.syncSendEvent(this, intent);
        return intent.getLongExtra("IAccountService.SIZE", 0L);
    }

    public boolean isLogined(String account) {
        return getApi(account) != null;
    }
    
    /**
     * Waits in 50 ms steps until init has finished, then checks mApis with or without expired
     * accounts. An interruption while waiting returns false.
     */
    public boolean isLogined(String account, boolean includeExpired) {
        boolean result = true;
        try {
            while (!mInited) {
                Thread.sleep(50);
                continue;
            }
            if (includeExpired) {
                result = getApi(account) != null;
            } else {
                result = getUnexpiredApi(account) != null;
            }
        } catch (InterruptedException e) {
            Logger.d(LOG_TAG, "Exception in isLogined()", e);
            result = false;
        }
        return result;
    }

    /**
     * Lowercases before the lookup, unlike getApi; a null account throws NullPointerException.
     */
    public boolean isAuthExpired(String account) {
        synchronized (KscAccountService.this) {
            return mExpiredAccounts.containsKey(account.toLowerCase());
        }
    }

    /**
     * Resolves a portrait URL in three tiers. First it tries a cached file named after the URL's
     * hash in the private portrait folder. Next it tries a provider URI, when a row already holds
     * this URL's downloaded portrait. Otherwise it queues a download whose result arrives later
     * through PortraitCallbackAdapter. Only the first two tiers answer at once, and nothing
     * happens for an empty URL or a null callback.
     */
    public void loadPortrait(String url, ICallback cb) {
        if (TextUtils.isEmpty(url) || cb == null) return;
        
        // Example: a URL whose hashCode is -42 is looked up as the file named "-42" in the
        // portrait folder.
        int hash = url.hashCode();
        File folder = mService.getDir("portrait", Context.MODE_PRIVATE);
        File image = null;
        
        if (folder.exists()) {
            image = new File(folder, String.valueOf(hash));
        }
        
        Uri portraitUrl = null;
        if (image != null && image.exists()) {
            portraitUrl = Uri.fromFile(image);
        }
        
        if (portraitUrl == null) {
            String selection = SqlUtils.joinAnd(
                    SqlUtils.equalsArgument("loaded_portrait_url"),
                    SqlUtils.formatSelection("%s NOT NULL", new String[]{"portrait"})
                    );
            String[] arguments = new String[] {
                    url
            };
            
            Cursor cursor = null;
            try {
                Uri uri = KssUser.getContentUri();
                cursor = mResolver.query(uri,
                        new String[]{
                                "_id"
                        },
                        selection,
                        arguments,
                        null
                );
                if (cursor != null && cursor.getCount() > 0) {
                    portraitUrl = uri.buildUpon().appendQueryParameter(
                            "url", url
                            ).build();
                } else {
                    // The first cursor is closed before the variable is reused, because finally
                    // closes only the cursor the variable holds at the end.
                    IoUtils.close(LOG_TAG, cursor);
                    // The second query finds the account whose profile picture uses this URL.
                    // account stays null when no row matches, and the download still goes ahead.
                    selection = SqlUtils.equalsArgument("portrait_url");
                    cursor = mResolver.query(uri,
                            new String[]{"account"},
                            selection,
                            arguments,
                            null
                    );
                    String account = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        account = cursor.getString(cursor.getColumnIndex("account"));
                    }
                    
                    loadPhoto(account, url, new PortraitCallbackAdapter(this, cb));
                }
            } catch (Exception e) {
            } finally {
                IoUtils.close(LOG_TAG, cursor);
            }
        }
        
        // Immediate answers carry the file or provider URI as the result, and the Bundle also
        // holds the requested URL under url.
        if (portraitUrl != null) {
            Result result = new Result();
            result.setParcelableResult(portraitUrl);
            result.getBundle().putString("url", url);
            callback(result, cb);
        }
    }

    /**
     * Password login on the calling thread. Success and failure are handled exactly as in
     * loginByThirdPart, with the lowercased account and the password sent to login.
     */
    public void login(String account, String password, boolean isCurrent,
            ICallback cb
    ) {
        account = account.toLowerCase();
        OAuthSession session = generateEmptySession();
        
        Result result = new Result(account);
        SybedorApi api = new SybedorApi(mService, session);
        try {
            long uid = api.login(account, password);
            result.setLongResult(uid);
            storeUserId(account, uid);
            
            OAuthToken token = api.getAuth().getToken();
            synchronized(KscAccountService.this) {
                KssUser kssUser = KssUser.getUser(mResolver, account);
                kssUser.setToken(token.getKey(), token.getSecret());
                kssUser.setUserId(uid);
                kssUser.updateLoginDate();
                kssUser.commitChange(mResolver);
                
                mApis.put(account, api);
                mExpiredAccounts.remove(account);
            }
            // Listeners are attached after the lock is released; by then the API is already
            // visible in mApis.
            api.setAuthListener(getAuthListener(account));
            api.setTransmitListener(getDataTransmitListener(account));
            
            sendEvent("IAccountService.LOGINED", account, null);
            if (isCurrent) {
                setCurrentAccount(account);
            }
        } catch (Throwable e) {
            result.setError(e);
        } finally {
            callback(result, cb);
            Intent intent = new Intent("cn.sybedor.android.action.NEW_STAFF");
            intent.setFlags(2000);
            mService.getApplicationContext().sendBroadcast(intent);
        }
    }
    
    public void logout(String account, ICallback cb) {
        logout(account, cb, null);
    }
    /**
     * Signs an account out but keeps its provider row. It drops the API and expiry mark, detaches
     * the auth listener, and cleans and commits the row. The optional Bundle is merged into the
     * LOGOUT event. Unlike delete, it leaves the current-account setting unchanged.
     */
    public void logout(String account, ICallback cb, Bundle param) {
        account = account.toLowerCase();
        Result result = new Result(account);
        synchronized(this) {
            SybedorApi api = (SybedorApi) mApis.remove(account);
            mExpiredAccounts.remove(account);
            if (api != null) {
                api.setAuthListener((AuthCallbackListener) null); 
            }
            
            KssUser user = KssUser.getUser(mResolver, account);
            user.clean();
            user.commitChange(mResolver);
        }
        
        sendEvent("IAccountService.LOGOUT", account, null, param);
        callback(result, cb);
        Intent intent = new Intent("cn.sybedor.android.action.NEW_STAFF");
        intent.setFlags(2001);
        mService.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Creates an account on the server and records its user id locally, but does not log in: no
     * API is registered and no LOGINED event is sent.
     */
    public void register(String account, String password, ICallback cb) {
        account = account.toLowerCase();
        OAuthSession session = generateEmptySession();
        
        Result result = new Result(account);
        SybedorApi api = new SybedorApi(mService, session);
        try {
            long uid = api.register(account, password);
            result.setLongResult(uid);
            storeUserId(account, uid);
            
            KssUser kssUser = KssUser.getUser(mResolver, account);
            kssUser.setUserId(uid);
            kssUser.commitChange(mResolver);
        } catch (Throwable e) {
            result.setError(e);
        } finally {
            callback(result, cb);
        }
    }

    public void registAccountListener(IAccountListener listener) {
        if (mAccountListeners != null) {
            mAccountListeners.register(listener);
        }
    }

    public void registAuthExpiredListener(IAuthExpiredListener listener) {
        if (mExpiredListeners != null) {
            mExpiredListeners.register(listener);
        }
    }

    /**
     * Requests a registration code for the account using a throwaway API. The Result only reports
     * success or an error.
     */
    public void requestRegMobileCode(String account, ICallback cb) {
        account = account.toLowerCase();
        OAuthSession session = generateEmptySession();
        
        Result result = new Result(account);
        SybedorApi api = new SybedorApi(mService, session);
        try {
            api.requestRegisterCode(account);
        } catch (Throwable e) {
            result.setError(e);
        } finally {
            callback(result, cb);
        }
    }

    /**
     * Phone registration. Like register, it stores the user id but leaves the account logged out,
     * and registerByPhone takes the code before the password.
     */
    public void registerByPhoneNumber(
            String account, 
            String password,
            String code,
            ICallback cb
    ) {
        account = account.toLowerCase();
        OAuthSession session = generateEmptySession();
        
        Result result = new Result(account);
        SybedorApi api = new SybedorApi(mService, session);
        try {
            long uid = api.registerByPhone(account, code, password);
            result.setLongResult(uid);
            storeUserId(account, uid);
            
            KssUser kssUser = KssUser.getUser(mResolver, account);
            kssUser.setUserId(uid);
            kssUser.commitChange(mResolver);
        } catch (Throwable e) {
            result.setError(e);
        } finally {
            callback(result, cb);
        }
    }

    /**
     * Fetches the account's email from the server when its API holds valid auth. In every other
     * case, errors included, the email key is present with a null value. The Result carries no
     * account name.
     */
    public void requestMergeAccount(String account, ICallback cb) {
        account = account.toLowerCase();
        Result result = new Result();
        Bundle b = result.getBundle();
        
        SybedorApi api = getApi(account);
        if (api != null && api.getAuth() != null && api.getAuth().isValid()) {
            try {
                String email = api.getEmail();
                b.putString("email", email);
            } catch (Throwable e) {
                b.putString("email", null);
            }
        } else {
            b.putString("email", null);
        }
        callback(result, cb);
    }

    /**
     * Stores the current account in lowercase and announces a change only when the value differs.
     * The log writer is updated on every call, with null mapped to an empty string. Passing null
     * or "" while another account is current stores that value, and because sendEvent skips empty
     * names, no event follows.
     */
    public void setCurrentAccount(String account) {
        if (account != null) account = account.toLowerCase();
        String oldAccount = mPreferences.getString(PREF_KEY_CURRENT_ACCOUNT, null);
        if (!TextUtils.equals(account, oldAccount)) {
            mPreferences.edit().putString(PREF_KEY_CURRENT_ACCOUNT, account).commit();
            sendEvent("IAccountService.CURRENT_CHANGED", account, oldAccount);
        }
        
        LogWriter w = Logger.getWriter();
        if (w != null) {
            w.setAccount(account == null ? "" : account);
        }
    }

    public void unregistAccountListener(IAccountListener listener) {
        if (mAccountListeners != null) {
            mAccountListeners.unregister(listener);
        }
    }

    public void unregistAuthExpiredListener(IAuthExpiredListener listener) {
        if (mExpiredListeners != null) {
            mExpiredListeners.unregister(listener);
        }
    }

    public void updateUserInfo(String account, ICallback cb) {
        mService.runOnApiThread(new UpdateUserInfoTask(this, account, cb));
    }

    public void uploadPortrait(String account, String filePath, ICallback cb) {
        mService.runOnApiThread(new UploadPortraitTask(this, filePath, account, cb));
    }
    
    /**
     * Returns the stored name, already lowercased by setCurrentAccount, or null when none was ever
     * set.
     */
    public String getCurrentAccount() {
        String pref = mPreferences.getString(PREF_KEY_CURRENT_ACCOUNT, null);
        return pref;
    }
    
    /**
     * Fetches a web token on the calling thread. A missing API gives error 500001, and the lookup
     * uses the name as passed, without lowercasing.
     */
    public void getWebToken(String account, ICallback cb) {
        Result result = new Result(account);
        try {
            SybedorApi api = getApi(account);
            if (api == null) {
                throw new KscException(500001);
            }
            String token = api.getWebToken();
            result.setStringResult(token);
            result.setError(null);
        } catch (Throwable e) {
            result.setStringResult(null);
            // an interruption is reported without an error
            result.setError(e instanceof InterruptedException ? null : e);
        } finally {
            callback(result, cb);
        }
    }

    /**
     * Adopts an OAuth token issued elsewhere. It builds a session for the given app key and access
     * type, checks it with loginOauth, and on success stores the full token set and registers the
     * API the same way login does. appFolder selects APP_FOLDER access instead of SYBEDOR. Unlike
     * login, it sends no NEW_STAFF broadcast.
     */
    public void initOathAccount(
            String account, 
            String appKey, 
            String appSecret,
            String token, 
            String tokenSecret,
            boolean appFolder, 
            boolean isCurrent,
            ICallback cb
    ) {
        account = account.toLowerCase();
        AccessType type = appFolder? AccessType.APP_FOLDER : AccessType.SYBEDOR;
        OAuthSession session = new SybedorOAuthSession(
                mService,
                appKey,
                appSecret,
                type
        );
        session.setAuthToken(token, tokenSecret);
        
        Result result = new Result(account);
        SybedorApi api = new SybedorApi(mService, session);
        try {
            long uid = api.loginOauth();
            result.setLongResult(uid);
            storeUserId(account, uid);
            
            OAuthToken oauthToken = api.getAuth().getToken();
            synchronized(KscAccountService.this) {
                KssUser kssUser = KssUser.getUser(mResolver, account);
                kssUser.setToken(type, appKey, appSecret, oauthToken.getKey(), oauthToken.getSecret());
                kssUser.setUserId(uid);
                kssUser.updateLoginDate();
                kssUser.commitChange(mResolver);
                
                mApis.put(account, api);
                mExpiredAccounts.remove(account);
            }
            api.setAuthListener(getAuthListener(account));
            api.setTransmitListener(getDataTransmitListener(account));
            
            sendEvent("IAccountService.LOGINED", account, null);
            if (isCurrent) {
                setCurrentAccount(account);
            }
        } catch (Throwable e) {
            result.setError(e);
        } finally {
            callback(result, cb);
        }
    }

    /**
     * Registers an account from a known token without any network call. The token is not verified
     * and no user id is stored, so the row keeps whatever id it had. Listeners, the LOGINED event
     * and the current-account switch then follow as in login, and there is no callback.
     */
    public void initAccount(
            String account,
            String appKey,
            String appSecret,
            String token,
            String tokenSecret,
            boolean appFolder,
            boolean isCurrent
    ) {
        account = account.toLowerCase();
        AccessType type = appFolder? AccessType.APP_FOLDER : AccessType.SYBEDOR;
        OAuthSession session = new SybedorOAuthSession(
                mService,
                appKey,
                appSecret,
                type
        );
        session.setToken(token, tokenSecret);
        
        SybedorApi api = new SybedorApi(mService, session);
        synchronized(KscAccountService.this) {
            KssUser kssUser = KssUser.getUser(mResolver, account);
            kssUser.setToken(type, appKey, appSecret, token, tokenSecret);
            kssUser.updateLoginDate();
            kssUser.commitChange(mResolver);
            
            mApis.put(account, api);
            mExpiredAccounts.remove(account);
        }
        api.setAuthListener(getAuthListener(account));
        api.setTransmitListener(getDataTransmitListener(account));
        
        sendEvent("IAccountService.LOGINED", account, null);
        if (isCurrent) {
            setCurrentAccount(account);
        }
    }

    /**
     * Reads straight from the provider row, so no API or login is needed.
     */
    public String[] getUserSession(String account) {
        KssUser kssUser = KssUser.getUser(mResolver, account);
        return kssUser.getUserSession();
    }

    public UserInfo getUserInfo(String account) {
        KssUser kssUser = KssUser.getUser(mResolver, account);
        return kssUser.getInfo();
    }

    public void getUserPoints(String account, ICallback cb) {
        mService.runOnApiThread(new UserPointsTask(this, account, cb));
    }

    public void sendWeiboAfterSign(String account, String accessToken, ICallback cb) {
        Bundle b = new Bundle();
        b.putString(EXTRA_WEIBO_TOKEN, accessToken);
        mService.runOnApiThread(new SendWeiboTask(this, account, b, cb));
    }

    /**
     * Maps the arguments onto loginByThirdPart: key becomes openId, oauthKey becomes what and
     * secret becomes who.
     */
    public void loginByQQ(String account, String key, String secret,
            String oauthKey, boolean isCurrent, ICallback cb) {
        loginByThirdPart(account, key, oauthKey, secret, null, isCurrent, cb, ThirdPartyType.QQ);
    }

    /**
     * Compared with loginByQQ, secret and oauthKey swap places: secret goes to what and oauthKey
     * to who.
     */
    public void loginBySinaWeibo(String account, String key, String secret,
            String oauthKey, boolean isCurrent, ICallback cb) {
        loginByThirdPart(account, key, secret, oauthKey, null, isCurrent, cb, ThirdPartyType.SINA_WEIBO);
    }

    /**
     * xiaomiId doubles as the account name, token is the openId, what is null and password fills
     * who.
     */
    public void loginByXiaomi(String xiaomiId, String token, String password,
            boolean isCurrent, ICallback cb) {
        loginByThirdPart(xiaomiId, token, null, password, null, isCurrent, cb, ThirdPartyType.XIAOMI);
    }
    
    /**
     * Keeps a separate account name and passes macKey in the optional Bundle under mac_key.
     */
    public void loginByXiaomiNative(String account,
            String xiaomiId, String token, String key, String macKey,
            boolean isCurrent, ICallback cb) {
        Bundle b = new Bundle();
        b.putString("mac_key", macKey);
        loginByThirdPart(account, xiaomiId, token, key, b, isCurrent, cb, ThirdPartyType.XIAOMI_NATIVE);
    }

    /**
     * Registers by SMS and takes the account name from the returned user: the user name when it is
     * non-empty, otherwise the mobile number, lowercased. The reply carries the user id plus the
     * mobile and password returned by the server, and the profile is stored in the row; no login
     * takes place.
     */
    public void tryRegisterbySms(String addresss, ICallback cb) {
        OAuthSession session = generateEmptySession();
        SybedorApi api = new SybedorApi(mService, session);
        
        Result result = null;
        try {
            SybedorUser info = api.registerBySms(addresss);
            String account = TextUtils.isEmpty(info.user_name) ? 
                    info.mobile : info.user_name;
            account = account.toLowerCase();
            
            result = new Result(account);
            result.setLongResult(info.user_id);
            Bundle b = result.getBundle();
            b.putString("IAccountService.MOBILE", info.mobile);
            b.putString("IAccountService.PASSWORD", info.password);
            storeUserId(account, info.user_id);
            
            KssUser kssUser = KssUser.getUser(mResolver, account);
            kssUser.setInfo(info);
            kssUser.commitChange(mResolver);
        } catch (Throwable e) {
            // If the failure happens before the account name is known, an empty Result is created
            // so the callback still receives the error.
            if (result == null) {
                result = new Result();
            }
            result.setError(e);
        } finally {
            callback(result, cb);
        }
    }

    /**
     * Runs the SMS registration request on the api thread rather than on the caller's Binder
     * thread.
     */
    public void requestRegisterSms(ICallback cb) {
        mService.runOnApiThread(new RequestRegisterSmsTask(this, cb));
    }

}
