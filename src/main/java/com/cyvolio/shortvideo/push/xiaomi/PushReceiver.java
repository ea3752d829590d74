/*
 * Receives callbacks from the Xiaomi push SDK. A successful registration saves the registration id
 * and, for a logged-in user with phone-state and storage permissions, starts binding the user on
 * the server; in debug mode it also sets a random alias, which is stored once that command
 * succeeds. Incoming message content is parsed from JSON into PushContent, marked as pass-through
 * or notification, and forwarded through XiaomiPushManager.dispatch to PushManager.
 */
package com.cyvolio.shortvideo.push.xiaomi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.helper.PermissionHelper;
import com.cyvolio.shortvideo.push.PushContent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class PushReceiver extends PushMessageReceiver {
    private static final String TAG= PushReceiver.class.getSimpleName();

    @SuppressLint("SimpleDateFormat")
	public static String getSimpleDate() {
		// Formats the current time as month, day and 12-hour clock time, with no year and no AM/PM
		// marker.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
		String date = format.format(new Date());
		return date;
	}

	private void setAlias(Context context) {
		// nextInt(10000) yields 0 to 9999, so the alias is a number from 1 to 10000.
		String alias = String.valueOf(new Random().nextInt(10000)+1);
		LogUtils.verbose(TAG, "alias is:"+ alias);
		// The outcome arrives later in onCommandResult as COMMAND_SET_ALIAS, where a success
		// stores the alias.
		MiPushClient.setAlias(context, alias, null);
	}

	private void setTopic(Context context,String topic) {
		MiPushClient.subscribe(context, topic, null);
	}


	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		LogUtils.verbose(TAG,"onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A null or short argument list leaves these null; for a register command the first
		// argument is the registration id.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if (MiPushClient.COMMAND_REGISTER.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				LogUtils.verbose(TAG, "register success! regId:" + cmdArg1);
				// Saved before bindUserAsync because bindUser reads the id back from preferences
				// and stops when it is empty.
				PushPreferences.saveRegId(context, cmdArg1);
				// Binding needs a logged-in session and neither permission denied.
				if (UserSession.getInstance().isLoggedIn()
						&& !PermissionHelper.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)
						&& !PermissionHelper.isPermissionDenied(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					XiaomiPushManager.getInstance().bindUserAsync();
				}
				if (AppConfig.debugMode) {
					setAlias(context);
				}
			} else {
				LogUtils.verbose(TAG, "register failed!");
			}
		} else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				PushPreferences.saveAlias(context, cmdArg1);
			}
		} else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {

			}
		} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {

			}
		} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {

			}
		} else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.arg1 = ((cmdArg1 != null && cmdArg1.equals(cmdArg2)) ? 0 : 1);

			}
		} else {
			String reason = message.getReason();
		}
	}

	/**
	 * Parses the message content and hands it to the push manager.
	 */
	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		LogUtils.verbose(TAG,"onReceiveMessage is called. " + message.toString());

		Gson gson = new Gson();
		PushContent pushContent = null;

		// Gson returns null for null or empty content, which sends the message to the else branch.
		// Content that is not valid JSON for PushContent is treated the same way.
		try {
			pushContent = gson.fromJson(message.getContent(), PushContent.class);
		} catch (JsonParseException e) {
			pushContent = null;
		}

		if (pushContent != null) {
			// Pass-through messages get mode 1 and all others mode 2, which the fallback listener
			// in PushManager answers by opening MainActivity.
			pushContent.setMode(message.getPassThrough() == 1 ? 1 : 2);

			XiaomiPushManager.getInstance().dispatch(pushContent);
		} else {
			// Unparseable pass-through messages are dropped; unparseable notification messages
			// still go out with type -1 and no mode set.
			if (message.getPassThrough() != 1) {
				pushContent = new PushContent();
				pushContent.setType(-1);
				XiaomiPushManager.getInstance().dispatch(pushContent);
			}
		}
	}
}
