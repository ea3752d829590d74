/*
 * Exposes the push service binder and bridges the Xiaomi push SDK into the app's service
 * framework. onCreate registers for account and connectivity events plus the push action, and
 * routes SDK logging into Logger. onStart creates a MiPushHandler and registers it; onDestroy
 * releases it and undoes the registrations. Events and push intents go to the current handler, and
 * sendPush turns a cursor update into both an internal event and a broadcast. The wifi-only choice
 * is stored in preferences under pushserv.network_type.
 */
package cn.sybedor.android.service.impl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.Config;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.IPushService;
import cn.sybedor.android.utils.PreferenceUtils;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Constants;

import java.io.Serializable;

public class MiPushService extends IPushService.Stub implements
        ServiceComponent {

    /**
     * Each listener reads it into a local before the null check, so a concurrent onDestroy cannot
     * null it between the check and the use.
     */
    private volatile MiPushHandler mHandler;
    private final KscService mService;
    private final SharedPreferences mPreferences;
    /**
     * Full action name built from the config and ACTION_POSTFIX_XIAOMI_PUSH; it matches what
     * MiPushMessageReceiver.sendPushAction sends.
     */
    private final String ACTION_XIAOMI_PUSH;

    private static final String PREF_NAME = "PushService";

    public static final boolean DEBUG = false;
    private static final String LOG_TAG = "MiPushService";

    private static final String LOG_XM_TAG = "XM_PUSH";

    public static final String ACTION_POSTFIX_XIAOMI_PUSH = "ACTION_XIAOMI_PUSH";
    public static final String EXTRA_PUSH_MESSAGE = "push_message";

    public MiPushService(KscService service) {
        ACTION_XIAOMI_PUSH = ConfigFactory.getConfig(service).getAction(
                ACTION_POSTFIX_XIAOMI_PUSH);
        mService = service;
        mPreferences = PreferenceUtils.getPreferences(service, PREF_NAME);
    }

    /**
     * Receives SDK log lines and writes them to Logger under XM_PUSH with an xm_push prefix; the
     * SDK's tag is ignored.
     */
    private static final LoggerInterface LOGGER = new LoggerInterface() {

        @Override
        public void setTag(String tag) {
        }

        @Override
        public void log(String content) {
            Logger.d(LOG_XM_TAG, "xm_push: " + content);
        }

        @Override
        public void log(String content, Throwable t) {
            Logger.d(LOG_XM_TAG, "xm_push: " + content, t);
        }
    };

    public static String[] getDepends() {
        return new String[] { "account" };
    }

    /**
     * Stored values for pushserv.network_type; isOnlyUseWifi reads NETTYPE_OFF as wifi-only, since
     * only NETTYPE_ALL counts as unrestricted.
     */
    public static final int NETTYPE_OFF = 0;
    public static final int NETTYPE_WIFI = 1;
    public static final int NETTYPE_ALL = 2;

    @Override
    public IBinder getBinder() {
        return this;
    }

    @Override
    public long needKeepService() {
        return 0;
    }

    @Override
    public void onCreate() {
        mService.registerEventListener("KscService.CONNECTIVITY_CHANGE", this);
        mService.registerEventListener("IAccountService.LOGINED", this);
        mService.registerEventListener("IAccountService.LOGOUT", this);
        mService.registerEventListener("IAccountService.EXPIRED", this);
        mService.registerEventListener("IAccountService.CURRENT_CHANGED", this);
        mService.registerEventListener("IAccountService.DELETE", this);
        mService.registerActionListener(ACTION_XIAOMI_PUSH, this);

        // 调试配置
        Constants.useOfficial();
        com.xiaomi.mipush.sdk.Logger.setLogger(mService, LOGGER);
    }

    @Override
    public void onStart() {
        // The handler exists only between onStart and onDestroy; events arriving outside that
        // window are dropped by the null checks.
        mHandler = new MiPushHandler(mService, this, mPreferences);
        mHandler.register();
    }

    @Override
    public void onDestroy() {
        // release runs before the listeners are removed, and the field is cleared so late
        // callbacks see null.
        if (mHandler != null)
            mHandler.release();
        mHandler = null;

        mService.unregisterEventListener("KscService.CONNECTIVITY_CHANGE", this);
        mService.unregisterEventListener("IAccountService.LOGINED", this);
        mService.unregisterEventListener("IAccountService.LOGOUT", this);
        mService.unregisterEventListener("IAccountService.EXPIRED", this);
        mService.unregisterEventListener("IAccountService.CURRENT_CHANGED", this);
        mService.unregisterEventListener("IAccountService.DELETE", this);
        mService.unregisterActionListener(ACTION_XIAOMI_PUSH);
    }

    @Override
    public void onEventSent(Intent event) {
    }

    @Override
    public void onReceiveEvent(ServiceComponent component, Intent event) {
        MiPushHandler handler = mHandler;
        if (handler == null)
            return;
        final String action = event.getAction();
        if (TextUtils.equals(action, "IAccountService.CURRENT_CHANGED")
                || TextUtils.equals(action, "IAccountService.LOGINED")) {
            handler.onAccountChanged();
        } else if (TextUtils.equals(action, "IAccountService.LOGOUT")
                || TextUtils.equals(action, "IAccountService.DELETE")
                || TextUtils.equals(action, "IAccountService.EXPIRED")) {
            handler.onLogout(event.getStringExtra("account"));
        } else if (TextUtils.equals(action, "KscService.CONNECTIVITY_CHANGE")) {
            handler.onNetworkChanged();
        }
    }

    @Override
    public void onReceiveAction(Intent action) {
        MiPushHandler handler = mHandler;
        // Ignores intents whose action is not the push action, then hands the SDK's Serializable
        // payload to the handler.
        if (handler == null || action == null
                || TextUtils.equals(action.getAction(), ACTION_XIAOMI_PUSH) == false) {
            return;
        }
        Serializable data = action
                .getSerializableExtra(MiPushService.EXTRA_PUSH_MESSAGE);
        handler.receivePushMessage(data);
    }

    /**
     * Returns without sending when type is null. The internal event carries the account, new
     * cursor, is_self and cursor type id. The broadcast, under the config's PUSH action, also
     * carries the old cursor and is_init.
     */
    void sendPush(String account, PushCursorType type, String old, String cursor, boolean init, boolean is_self) {
        Logger.log(LOG_TAG, "KscPushService sendPush type:" + type + " oldCursor:" + old + " cursor:" + cursor
                + " isInit:" + init + " isSelf:" + is_self);

        if (mService == null || type == null)
            return;

        int cursor_type = type.getId();
        final Intent internal = new Intent("IPushService.PUSH");
        internal.putExtra("account", account);
        internal.putExtra("IPushService.CURSOR", cursor);
        internal.putExtra("IPushService.is_self", is_self);
        internal.putExtra("IPushService.CURSOR_TYPE", cursor_type);
        mService.sendEvent(this, internal);

        Config mConfig = ConfigFactory.getConfig(mService);
        final Intent broadcast = new Intent(mConfig.getAction("PUSH"));
        broadcast.putExtra("IPushService.OLD_CURSOR", old);
        broadcast.putExtra("IPushService.CURSOR", cursor);
        broadcast.putExtra("IPushService.is_init", init);
        broadcast.putExtra("IPushService.is_self", is_self);
        broadcast.putExtra("account", account);
        broadcast.putExtra("IPushService.CURSOR_TYPE", cursor_type);
        mService.sendBroadcast(broadcast);
    }

    @Override
    public boolean isOnlyUseWifi() {
        // Example: a stored 1 (wifi) or 0 (off) gives true; a missing key defaults to 2 and gives
        // false.
        return mPreferences.getInt("pushserv.network_type", NETTYPE_ALL) != NETTYPE_ALL;
    }

    @Override
    public void setOnlyUseWifi(boolean only_wifi) {
        int newType = only_wifi ? NETTYPE_WIFI : NETTYPE_ALL;
        // Writes only on a change, using commit so the value is saved before the method returns.
        if (mPreferences.getInt("pushserv.network_type", NETTYPE_ALL) != newType) {
            mPreferences.edit().putInt("pushserv.network_type", newType).commit();
        }
    }
}
