/*
 * Forwards every command result and message from the Xiaomi push SDK to KscService. It starts the
 * service with the configured ACTION_XIAOMI_PUSH action and the SDK object as a Serializable
 * extra, and MiPushService picks that action up through its registered action listener.
 */
package cn.sybedor.android.service.impl;

import android.content.Context;
import android.content.Intent;

import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.KscService;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.Serializable;

public class MiPushMessageReceiver extends PushMessageReceiver {

    private static final String LOG_TAG = "MiPushMessageReceiver";
    private static final boolean DEBUG = false;

    /**
     * Builds the action string the same way the MiPushService constructor does, so sender and
     * listener agree on it.
     */
    public static void sendPushAction(Context context, Serializable message) {
        String action = ConfigFactory.getConfig(context).getAction(
                MiPushService.ACTION_POSTFIX_XIAOMI_PUSH);
        Intent intent = new Intent(context, KscService.class);
        intent.setAction(action);
        intent.putExtra(MiPushService.EXTRA_PUSH_MESSAGE, message);
        context.startService(intent);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage cmd) {
        sendPushAction(context, cmd);
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage intent) {
        sendPushAction(context, intent);
    }
}
