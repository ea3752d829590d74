// Stand-in for the Xiaomi push SDK's client (SDK not served): it answers each command as the push
// service would, to the app's own receivers (the ones its manifest gives the push action), with the
// command and its arguments. A registration with an app id is given a registration id, made on
// this device for that app and kept (the device's push data), so a later registration gets the same
// one; a registration without an app id is refused (NO_APP_ID). The other commands succeed.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_UNREGISTER = "unregister";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    public static void registerPush(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId)) {
            answer(context, COMMAND_REGISTER, ErrorCode.NO_APP_ID, "no app id");
            return;
        }
        SharedPreferences device = context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
        String regId = device.getString("regId." + appId, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            device.edit().putString("regId." + appId, regId).commit();
        }
        answer(context, COMMAND_REGISTER, ErrorCode.SUCCESS, null, regId);
    }

    public static void resumePush(Context context, String category) {
        answer(context, COMMAND_SET_ACCEPT_TIME, ErrorCode.SUCCESS, null, "00:00", "23:59");
    }

    public static void setAlias(Context context, String alias, String category) {
        answer(context, COMMAND_SET_ALIAS, ErrorCode.SUCCESS, null, alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        answer(context, COMMAND_UNSET_ALIAS, ErrorCode.SUCCESS, null, alias);
    }

    public static void subscribe(Context context, String topic, String category) {
        answer(context, COMMAND_SUBSCRIBE_TOPIC, ErrorCode.SUCCESS, null, topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        answer(context, COMMAND_UNSUBSCRIBE_TOPIC, ErrorCode.SUCCESS, null, topic);
    }

    private static void answer(Context context, String command, long resultCode, String reason, String... args) {
        List<String> arguments = new ArrayList<String>(Arrays.asList(args));
        MiPushCommandMessage result = new MiPushCommandMessage(command, arguments, resultCode, reason);
        Logger.log("command " + command + " result " + resultCode);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, result);
        context.sendBroadcast(intent);
    }
}
