// Stand-in for the Xiaomi push SDK's client (SDK not served): there is no push service, so every
// command is answered at once, to the app's own receivers, with SERVICE_UNAVAILABLE.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_UNREGISTER = "unregister";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    public static void registerPush(Context context, String appId, String appKey) {
        answer(context, COMMAND_REGISTER, appId);
    }

    public static void resumePush(Context context, String category) {
        answer(context, COMMAND_SET_ACCEPT_TIME, "00:00", "23:59");
    }

    public static void setAlias(Context context, String alias, String category) {
        answer(context, COMMAND_SET_ALIAS, alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        answer(context, COMMAND_UNSET_ALIAS, alias);
    }

    public static void subscribe(Context context, String topic, String category) {
        answer(context, COMMAND_SUBSCRIBE_TOPIC, topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        answer(context, COMMAND_UNSUBSCRIBE_TOPIC, topic);
    }

    private static void answer(Context context, String command, String... args) {
        List<String> arguments = new ArrayList<String>(Arrays.asList(args));
        MiPushCommandMessage result = new MiPushCommandMessage(command, arguments,
                ErrorCode.SERVICE_UNAVAILABLE, "push service not available");
        Logger.log("command " + command + " not available");
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, result);
        context.sendBroadcast(intent);
    }
}
