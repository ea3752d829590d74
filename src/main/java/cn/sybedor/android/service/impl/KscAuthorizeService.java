/*
 * Implements the bound authorization interface and also acts as a ServiceComponent of KscService.
 * The three binder calls, authorizeToken, getLoginedAccount and requestAuthorize, do no work
 * themselves: each builds a Message on the handler tied to the service's API looper and queues it
 * through addAction, then doAction runs a dequeued message and reports its Result to the caller's
 * ICallback. Separately, the component listens for cross-package actions and account events: it
 * answers requests for logged-in accounts, records the current account in a preference file, and
 * passes a logout on to same-uid packages that declare the auto-logout meta-data flag.
 */
package cn.sybedor.android.service.impl;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.KssUser;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.model.RequestTokenResult;
import cn.sybedor.android.sdk.oauth.OAuthSession;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.KscServiceProxy;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.IAuthorizeService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.KscUser;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.service.impl.authorize.AuthorizeActivity;
import cn.sybedor.android.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class KscAuthorizeService extends IAuthorizeService.Stub implements
        ServiceComponent {

    private static final String LOG_TAG = "KscAuthorizeService";
    private AuthReceiver mReceiver;
    /**
     * Result list for doGetLoginedAccount; cleared at the start of each call and handed to the
     * Result after the one-second wait while mStartReceive is true. Both fields are
     * package-visible.
     */
    ArrayList mLoginedUsers;
    boolean mStartReceive;

    private ContentResolver mResolver;
    private Handler mHandler;
    private KscService mService;

    // Queued actions keyed by sequential id, processed in order on the API looper
    private final SparseArray mActionMap;
    /**
     * Last id given out by addAction; it is pre-incremented from 0, so queued ids start at 1.
     */
    private int mLatestId;
    /**
     * Id of the action most recently taken by nextAction.
     */
    private int mCurrentId;
    /**
     * Copied from mCurrentId when doAction starts an action that was not cancelled.
     */
    private int mRunningId;
    /**
     * doAction skips an action whose id equals this value by throwing InterruptedException; it
     * starts at 0, which matches no queued id.
     */
    private int mCanceledId;

    /**
     * Application meta-data key that a package sets to true to join synchronized logout;
     * isSupportAutoLogout reads this same key.
     */
    private static final String META_AUTO_LOGOUT = "cn.sybedor.feature.AUTO_LOGOUT";
    /**
     * Preference file and key where accountChanged stores the current account; testAccount reads
     * the same file and key from another package.
     */
    private static final String PREF_NAME = "kss_authorize_serv";
    private static final String PREF_KEY_CURRENT_ACCOUNT = "current_account";

    /**
     * MSG_ID_NEXT is the wake-up posted by addAction; the other three are the action types
     * doAction dispatches on.
     */
    private static final int MSG_ID_NEXT = 0;
    private static final int MSG_ID_GET_LOGINED_ACCOUNT = 1;
    private static final int MSG_ID_AUTHORIZE_TOKEN = 2;
    private static final int MSG_ID_REQUEST_AUTHORIZE = 3;

    public KscAuthorizeService(KscService service) {
        mService = service;
        mResolver = mService.getContentResolver();
        this.mActionMap = new SparseArray();
        this.mLoginedUsers = new ArrayList();
    }

    /**
     * Stores the current account in this package's preference file, or null when there is none or
     * it is not logged in, so testAccount in a package sharing this uid can compare against it. It
     * commits only when the value changed; if old and new name the same account, nothing is
     * written.
     */
    private void accountChanged() {
        KscAccountService accountService = (KscAccountService) mService
                .getSubService("account");
        String account = accountService.getCurrentAccount();
        // An account that is set but no longer logged in is recorded as null rather than kept.
        if (!(TextUtils.isEmpty(account)) && !accountService.isLogined(account))
            account = null;

        PreferenceUtils lockPrefs = PreferenceUtils.getPreferences(mService, "kss_authorize_serv");
        String oldAccount = lockPrefs.getString("current_account", null);
        if (!TextUtils.equals(account, oldAccount)) {
            lockPrefs.getEditor().putString("current_account", account).commit();
        }
    }

    /**
     * Queues msg under the next id and returns that id; the counter and map change under the
     * instance lock that nextAction and doAction also take. Example: with mLatestId at 4, the
     * message is stored as id 5.
     */
    private int addAction(Message msg) {
        int v;
        synchronized (this) {
            v = ++this.mLatestId;
            this.mActionMap.put(v, msg);
        }

        Handler outHandler = getHandler();
        // Removing any pending MSG_ID_NEXT before sending one keeps at most one wake-up queued,
        // even when several actions arrive at once.
        outHandler.removeMessages(MSG_ID_NEXT);
        outHandler.sendEmptyMessage(MSG_ID_NEXT);

        return v;
    }

    /**
     * Runs one dequeued action and returns its Result, also passing it to the ICallback carried in
     * msg.obj when there is one. Failures, including cancellation, go into the Result instead of
     * being thrown.
     */
    final Result doAction(Message msg, boolean sendResult) {
        ICallback callback = null;
        Result result = new Result();

        if (msg.obj instanceof ICallback)
            callback = (ICallback) msg.obj;

        try {
            synchronized (this) {
                // The cancellation check and the recording of the running id happen together under
                // the lock; the action body runs outside it, so new actions can still be queued
                // meanwhile.
                if (this.mCanceledId == this.mCurrentId) {
                    throw new InterruptedException();
                }

                this.mRunningId = this.mCurrentId;
            }
                switch (msg.what) {
                    case MSG_ID_GET_LOGINED_ACCOUNT: {
                        this.doGetLoginedAccount(result);
                        break;
                    }
                    case MSG_ID_AUTHORIZE_TOKEN: {
                        String account;
                        String token;

                        account = msg.getData().getString("account");
                        token = msg.getData().getString("auth_token");

                        this.doAuthorizeToken(account, token,
                                result);
                        break;
                    }
                    case MSG_ID_REQUEST_AUTHORIZE: {
                        KscUser user = (KscUser) msg.getData().getParcelable("target_user");
                        this.doRequestAuthorize(result);
                        break;
                    }
                }
        } catch (InterruptedException e) {
            // Cancellation and any other failure are both logged and stored in the Result;
            // catching Throwable keeps an exception from the action itself from escaping this
            // method.
            Logger.error(LOG_TAG, "Meet exception when handle action.", e);
            result.setError(e);
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "Meet exception when handle action.", t);
            result.setError(t);
        }

        // A RemoteException from the callback is only logged; the Result is still returned.
        if (callback != null) {
            try {
                callback.done(result);
            } catch (RemoteException e) {
                Logger.error(LOG_TAG, "Unscheduled exception.", e);
            }
        }

        return result;
    }

    /**
     * Gets the SybedorApi for account from the account sub-service and authorizes token with a
     * fixed duration. result is left as it is, so success shows up as a Result with no error.
     */
    private void doAuthorizeToken(String account, String token, Result result)
            throws cn.sybedor.android.sdk.exception.KscException, InterruptedException {
        KscAccountService accountService = (KscAccountService) mService
                .getSubService("account");
        SybedorApi api = accountService.getApi(account);
        api.authorize(token, 1296000000L);
    }

    /**
     * Broadcasts the request with this package's name, clears mLoginedUsers, opens the receive
     * window by setting mStartReceive, sleeps one second and returns whatever was collected. The
     * sleep holds the calling thread for the full second, and an interrupt ends it with
     * InterruptedException, which doAction stores in the Result.
     */
    private void doGetLoginedAccount(Result result) throws InterruptedException {
        Intent intent = new Intent("cn.sybedor.ACTION_GET_LOGINED_ACCOUNT");
        intent.putExtra("package", mService.getPackageName());
        mService.sendBroadcast(intent);
        this.mLoginedUsers.clear();
        this.mStartReceive = true;
        Thread.sleep(1000);
        result.setParcelableListResult(this.mLoginedUsers);
        this.mStartReceive = false;
    }

    /**
     * Builds a SybedorApi on an empty OAuth session from the Config, requests a token, and puts
     * its key and secret into the Result bundle under token_key and token_secret.
     */
    private void doRequestAuthorize(Result result)
            throws cn.sybedor.android.sdk.exception.KscException, InterruptedException {
        OAuthSession s = ConfigFactory.getConfig(mService).generateEmptySession();
        SybedorApi api = new SybedorApi(mService, s);
        RequestTokenResult tokenInfo = api.requestToken(false);
        Bundle bundle = result.getBundle();
        bundle.putString("token_key", tokenInfo.key);
        bundle.putString("token_secret", tokenInfo.secret);
    }

    /**
     * Names the sub-services this one relies on; account is fetched through getSubService in
     * several methods.
     */
    public static String[] getDepends() {
        return new String[] { "account" };
    }

    /**
     * Lazily creates a single AuthHandler on the service's API looper; synchronized so concurrent
     * binder calls end up sharing one handler.
     */
    private synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new AuthHandler(this, mService.getApiLooper());
        }
        return mHandler;
    }

    /**
     * True only when packageName's application meta-data sets the auto-logout flag to true and, if
     * uid is given, that package's uid equals it. An unknown package is logged and counts as
     * unsupported. Example: flag true, uid 10050 passed, package uid 10051, so the result is
     * false.
     */
    private boolean isSupportAutoLogout(PackageManager pm, String packageName,
            Integer uid) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(LOG_TAG, "Failed get appInfo on pkg:" + packageName, e);
        }

        Bundle metaData = (appInfo == null) ? null : appInfo.metaData;
        boolean performSupport = (metaData == null) ? false : metaData.getBoolean(
                "cn.sybedor.feature.AUTO_LOGOUT", false);
        // appInfo cannot be null here, because performSupport is true only when the meta-data came
        // from it.
        if (performSupport && uid != null && appInfo.uid != uid.intValue()) {
            Logger.debug(LOG_TAG,
                    String.format("UID of pkg:%s is not match.", packageName));
            performSupport = false;
        }

        return performSupport;
    }

    /**
     * Takes the action after mCurrentId, moving mCurrentId past ids with no entry until one is
     * found or the map is empty, and returns null when nothing is queued. Example: mCurrentId 2
     * and the map holds only id 4; id 3 is missing, so id 4 is returned and mCurrentId ends at 4.
     */
    final synchronized Message nextAction() {
        Message msg = null;

        while (msg == null && this.mActionMap.size() > 0) {
            msg = (Message) this.mActionMap.get(++this.mCurrentId);
            this.mActionMap.remove(this.mCurrentId);
        }

        return msg;
    }

    /**
     * Handles a logout notice from another package. It goes ahead only if this package supports
     * auto-logout, the sender is a different package, the sender supports it under this app's uid,
     * and the named account equals the current one ignoring case. The logout then runs with the
     * sender's package in the extra bundle.
     */
    private void onAccountLogout(Intent action) {
        PackageManager pm = mService.getPackageManager();
        String self = mService.getPackageName();
        if (!(isSupportAutoLogout(pm, self, null)))
            return;

        String accountName = action.getStringExtra("account");
        Logger.info(LOG_TAG,
                new StringBuilder("Receive sync auto logout req. account = ").append(accountName).toString());

        String pkg = action.getStringExtra("package");
        // Ignoring notices from itself keeps this package from logging out because of a broadcast
        // it sent.
        if (TextUtils.equals(pkg, self)) {
            Logger.warn(LOG_TAG, "Sender is self.");
            return;
        }

        // Passing this app's uid means the sender must share it, so only packages under the same
        // uid can trigger a logout here.
        if (!(isSupportAutoLogout(pm, pkg, mService.getApplicationInfo().uid))) {
            Logger.warn(LOG_TAG, "Sender not support auto logout.");
            return;
        }

        KscAccountService account = (KscAccountService) mService
                .getSubService("account");

        String current = account.getCurrentAccount();
        if (!(TextUtils.isEmpty(current)) && current.equalsIgnoreCase(accountName)) {
            Logger.verbose(LOG_TAG, "Start sync logout.");
            Bundle extra = new Bundle();
            extra.putString("package", pkg);
            account.logout(current, null, extra);
            Logger.verbose(LOG_TAG, "Sync logout done.");
        } else {
            Logger.info(LOG_TAG,
                    new StringBuilder("Account not same. account = ").append(current).toString());
        }
    }

    /**
     * Answers a logged-in-account request. It reads non-expired user rows, keeps those that have a
     * session, and broadcasts them as KscUser entries pointing at this package's
     * AuthorizeActivity, only to receivers holding the logined-accounts permission. Nothing is
     * sent when no user qualifies.
     */
    private void onGetAccount(Intent action) {
        Uri uri = KssUser.getContentUri();
        String pkg = mService.getPackageName();
        ArrayList users = new ArrayList();
        Cursor cursor = null;
        try {
            ComponentName componentName = new ComponentName(pkg,
                    AuthorizeActivity.class.getName());
            // The cursor is closed in finally, even if building a user throws.
            cursor = mResolver.query(uri, null, "expired=0", null, null);
            while (cursor.moveToNext()) {
                KssUser user = new KssUser(cursor);
                // Rows for which getSession returns null are left out.
                if (user.getSession(mService) != null) {
                    KscUser sUser = new KscUser(user.getInfo(), pkg,
                            user.getAccount(), componentName);
                    users.add(sUser);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (users.size() > 0) {
            Intent intent = new Intent("cn.sybedor.ACTION_RECEIVE_LOGINED_ACCOUTNS");
            intent.putParcelableArrayListExtra("accounts", users);
            mService.sendBroadcast(intent, "cn.sybedor.permission.LOGINED_ACCOUNTS");
        }
    }

    /**
     * Registers at most one AuthReceiver on the application context for the receive-accounts
     * broadcast, with the Config's action prefix as the required category; later calls return
     * without registering again.
     */
    private synchronized void registerReceiver() {
        if (mReceiver == null) {
            mReceiver = new AuthReceiver(this);
        } else {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.sybedor.ACTION_RECEIVE_LOGINED_ACCOUTNS");
        String category = ConfigFactory.getConfig(mService).getActionPrefix();
        filter.addCategory(category);
        mService.getApplicationContext().registerReceiver(mReceiver, filter);
    }

    /**
     * True when pkg's kss_authorize_serv preferences record account as current, compared ignoring
     * case. False for an empty account or when pkg's preferences cannot be opened. Example:
     * account Bob with stored bob gives true.
     */
    private boolean testAccount(String account, String pkg) {
        if (TextUtils.isEmpty(account))
            return false;

        PreferenceUtils lockPrefs = PreferenceUtils.getPackagePreferences(mService, pkg,
                "kss_authorize_serv");

        String old = null;
        if (lockPrefs != null) {
            old = lockPrefs.getString("current_account", null);
        }
        return account.equalsIgnoreCase(old);
    }

    /**
     * Clearing mReceiver lets a later registerReceiver create and register a new receiver.
     */
    private synchronized void unregisterReceiver() {
        mService.getApplicationContext().unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    // ///////////////////////////////////////////////////////////////////////
    // IAuthorizeService Method
    @Override
    public void authorizeToken(String account, String token,
            ICallback callback) {
        // The callback travels in msg.obj and the arguments in the message data, which doAction
        // reads back under the same keys.
        Message msg = getHandler().obtainMessage(MSG_ID_AUTHORIZE_TOKEN, callback);
        Bundle aData = msg.getData();
        aData.putString("account", account);
        aData.putString("auth_token", token);
        addAction(msg);
    }

    // ///////////////////////////////////////////////////////////////////////
    // Binder Method
    @Override
    public IBinder getBinder() {
        // The stub itself is the binder handed to clients.
        return this;
    }

    @Override
    public void getLoginedAccount(ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_ID_GET_LOGINED_ACCOUNT, callback);
        addAction(msg);
    }

    /**
     * Lists the packages that should log out along with the current account. It returns null when
     * there is no current account, and only this package when this package lacks the flag.
     * Otherwise it returns this package plus each same-uid package that has the flag and records
     * the same current account. The HashSet drops this package's second appearance from the uid
     * list.
     */
    @Override
    public String[] getSyncLogoutPackages() {
        KscAccountService account = (KscAccountService) mService
                .getSubService("account");
        String acc = account.getCurrentAccount();
        if (TextUtils.isEmpty(acc))
            return null;

        PackageManager pm = mService.getPackageManager();
        String self = mService.getPackageName();
        if (!(isSupportAutoLogout(pm, self, null))) {
            return new String[] { self };
        }

        ApplicationInfo app = mService.getApplicationInfo();
        // Packages are gathered from this app's uid, so only packages sharing it are considered.
        int signature = app.uid;
        String[] pkgs = pm.getPackagesForUid(signature);

        HashSet result = new HashSet();
        result.add(self);
        for (String pkg : pkgs) {
            if (isSupportAutoLogout(pm, pkg, null) && testAccount(acc, pkg)) {
                result.add(pkg);
            }
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    // ///////////////////////////////////////////////////////////////////////
    // ServiceComponent Method

    @Override
    public long needKeepService() {
        return 0;
    }

    @Override
    public void onCreate() {
        // Registers for the two cross-package actions and the four account events, then the
        // broadcast receiver; onDestroy undoes each of these.
        mService.registerActionListener("cn.sybedor.ACTION_GET_LOGINED_ACCOUNT",
                this);
        mService.registerActionListener("cn.sybedor.action.ACCOUNT_LOGOUTED",
                this);

        mService.registerEventListener("IAccountService.LOGINED", this);
        mService.registerEventListener("IAccountService.CURRENT_CHANGED", this);
        mService.registerEventListener("IAccountService.LOGOUT", this);
        mService.registerEventListener("IAccountService.DELETE", this);

        registerReceiver();
    }

    @Override
    public void onDestroy() {
        mService.unregisterActionListener("cn.sybedor.ACTION_GET_LOGINED_ACCOUNT");
        mService.unregisterActionListener("cn.sybedor.action.ACCOUNT_LOGOUTED");

        mService.unregisterEventListener("IAccountService.LOGINED", this);
        mService.unregisterEventListener("IAccountService.CURRENT_CHANGED", this);
        mService.unregisterEventListener("IAccountService.LOGOUT", this);
        mService.unregisterEventListener("IAccountService.DELETE", this);

        unregisterReceiver();
    }

    @Override
    public void onEventSent(Intent event) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onReceiveAction(Intent action) {
        // Dispatches the two registered actions; any other action is ignored.
        String action_s = action.getAction();
        if (TextUtils.equals(action_s, "cn.sybedor.ACTION_GET_LOGINED_ACCOUNT")) {
            this.onGetAccount(action);
        } else if (TextUtils.equals(action_s,
                "cn.sybedor.action.ACCOUNT_LOGOUTED")) {
            this.onAccountLogout(action);
        }
    }

    @Override
    public void onReceiveEvent(ServiceComponent sender, Intent event) {
        String action = event.getAction();
        // Every account event first refreshes the stored current account, so testAccount in other
        // packages sees the new value.
        accountChanged();

        if (TextUtils.equals(action, "IAccountService.LOGOUT")) {
            String pkg = event.getStringExtra("package");
            String self = mService.getPackageName();
            // Passes the logout on only when the event's package extra names this package and this
            // package has the flag, so logouts attributed to another package are not sent out
            // again.
            if (!(TextUtils.isEmpty(pkg))
                    && TextUtils.equals(pkg, self)
                    && isSupportAutoLogout(mService.getPackageManager(), self, null)) {
                String account = event.getStringExtra("account");

                String[] synAccounts = getSyncLogoutPackages();
                if (synAccounts == null)
                    return;
                // Every listed package except this one gets a logout-notice intent through
                // KscServiceProxy, carrying this package as sender and the account name, the
                // extras that onAccountLogout reads.
                for (String pkg_out : synAccounts) {
                    if (!(TextUtils.equals(self, pkg_out))) {
                        Intent intent = new Intent(
                                "cn.sybedor.action.ACCOUNT_LOGOUTED");
                        intent.putExtra("package", self);
                        intent.putExtra("account", account);
                        KscServiceProxy.sendToService(this.mService, intent,
                                pkg_out);
                        Logger.verbose(LOG_TAG,
                                new StringBuilder("Notify auto logout to pkg:").append(pkg_out).toString());
                    }
                }
            }
        }
    }

    @Override
    public void requestAuthorize(ICallback callback) {
        // Queued like the other binder calls; doRequestAuthorize returns the token key and secret
        // in the Result bundle.
        Message msg = getHandler().obtainMessage(MSG_ID_REQUEST_AUTHORIZE, callback);
        addAction(msg);
    }
}
