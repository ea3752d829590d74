package cn.sybedor.android.service.impl;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.utils.NetworkUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Joins the Xiaomi push to the accounts: registers the app, sets the current account as alias
 * (and unsets it on logout), and turns pushed messages ({"account", "type", "cursor"}) into
 * MiPushService.sendPush calls when the cursor of that kind changed.
 */
class MiPushHandler {
    private static final String LOG_TAG = "MiPushHandler";
    private static final String PREF_ALIAS = "xm_push.alias";
    private static final String PREF_REGISTERED = "xm_push.registered";
    private static final String PREF_CURSOR = "xm_push.cursor_";

    private final KscService mService;
    private final MiPushService mPushService;
    private final SharedPreferences mPreferences;
    private boolean mReleased;

    MiPushHandler(KscService service, MiPushService pushService, SharedPreferences preferences) {
        mService = service;
        mPushService = pushService;
        mPreferences = preferences;
    }

    synchronized void register() {
        mReleased = false;
        String appId = null;
        String appKey = null;
        try {
            ApplicationInfo info = mService.getPackageManager().getApplicationInfo(
                    mService.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                Object id = meta.get("XIAOMI_APP_ID");
                Object key = meta.get("XIAOMI_APP_KEY");
                appId = id == null ? null : id.toString();
                appKey = key == null ? null : key.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(LOG_TAG, "No application info", e);
        }
        MiPushClient.registerPush(mService, appId, appKey);
        onAccountChanged();
    }

    synchronized void release() {
        mReleased = true;
    }

    synchronized void onAccountChanged() {
        if (mReleased) {
            return;
        }
        KscAccountService accounts = (KscAccountService) mService.getSubService("account");
        String account = accounts == null ? null : accounts.getCurrentAccount();
        if (!TextUtils.isEmpty(account)
                && (!accounts.isLogined(account) || accounts.isAuthExpired(account))) {
            account = null;
        }
        String alias = mPreferences.getString(PREF_ALIAS, null);
        if (TextUtils.equals(alias, account)) {
            return;
        }
        if (!TextUtils.isEmpty(alias)) {
            MiPushClient.unsetAlias(mService, alias, null);
        }
        if (!TextUtils.isEmpty(account)) {
            MiPushClient.setAlias(mService, account, null);
        }
    }

    synchronized void onLogout(String account) {
        String alias = mPreferences.getString(PREF_ALIAS, null);
        if (!TextUtils.isEmpty(account) && TextUtils.equals(account, alias)) {
            MiPushClient.unsetAlias(mService, alias, null);
        }
    }

    synchronized void onNetworkChanged() {
        if (!mReleased && NetworkUtils.isConnected(mService)
                && !mPreferences.getBoolean(PREF_REGISTERED, false)) {
            register();
        }
    }

    synchronized void receivePushMessage(Serializable data) {
        if (data instanceof MiPushCommandMessage) {
            onCommandResult((MiPushCommandMessage) data);
        } else if (data instanceof MiPushMessage) {
            onMessage(((MiPushMessage) data).getContent());
        }
    }

    private void onCommandResult(MiPushCommandMessage cmd) {
        boolean ok = cmd.getResultCode() == 0;
        String command = cmd.getCommand();
        String arg = (cmd.getCommandArguments() == null || cmd.getCommandArguments().isEmpty())
                ? null : cmd.getCommandArguments().get(0);
        Logger.d(LOG_TAG, "command " + command + " result " + cmd.getResultCode());
        SharedPreferences.Editor editor = mPreferences.edit();
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            editor.putBoolean(PREF_REGISTERED, ok);
        } else if (ok && MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
            editor.putString(PREF_ALIAS, arg);
        } else if (ok && MiPushClient.COMMAND_UNSET_ALIAS.equals(command)
                && TextUtils.equals(arg, mPreferences.getString(PREF_ALIAS, null))) {
            editor.remove(PREF_ALIAS);
        }
        editor.commit();
    }

    private void onMessage(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            String account = json.optString("account", mPreferences.getString(PREF_ALIAS, null));
            int typeId = json.optInt("type", PushCursorType.file.getId());
            String cursor = json.optString("cursor", null);
            PushCursorType type = null;
            for (PushCursorType t : PushCursorType.values()) {
                if (t.getId() == typeId) {
                    type = t;
                }
            }
            if (type == null || TextUtils.isEmpty(cursor)) {
                return;
            }
            String key = PREF_CURSOR + account + "." + typeId;
            String old = mPreferences.getString(key, null);
            if (TextUtils.equals(old, cursor)) {
                return;
            }
            mPreferences.edit().putString(key, cursor).commit();
            mPushService.sendPush(account, type, old, cursor, old == null,
                    json.optBoolean("is_self", false));
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Bad push message", e);
        }
    }
}
