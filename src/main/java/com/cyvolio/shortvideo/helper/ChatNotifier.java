package com.cyvolio.shortvideo.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;

import cn.sybedor.android.R;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.chat.ChatActivity;
import com.cyvolio.shortvideo.chat.ChatManager;
import com.cyvolio.shortvideo.chat.OfficialUserPrefs;
import com.cyvolio.shortvideo.push.PushNotifications;

public class ChatNotifier {

	/**
	 * Incremented for each message, so every chat message gets its own notification under the
	 * "chat" tag instead of replacing the last one.
	 */
	private static int notificationId = 0;

	public static void registerChatListener() {
		ChatManager.getInstance().setMessageCallback(new ChatManager.MessageCallback() {
			@Override
			public void onMessage(Context context, EMMessage message) {
				String appName = context.getString(R.string.app_name);
				// The sender shown is always the official user name from prefs, never one taken
				// from the message.
				String from = OfficialUserPrefs.getInstance(context).getOfficialName();
				EMMessageBody body = message.getBody();
				// Stays null for bodies other than text or image, which leaves the notification
				// without text.
				String content = null;
				if (body != null) {
					if (body instanceof EMTextMessageBody) {
						content = context.getString(
								R.string.chat_notification_content, from,
								((EMTextMessageBody) body).getMessage());
					} else if (body instanceof EMImageMessageBody) {
						String extra = context
								.getString(R.string.chat_notification_receive_img);
						content = context.getString(
								R.string.chat_notification_content, from, extra);
					}
				}

				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						context);
				builder.setWhen(System.currentTimeMillis());
				builder.setSmallIcon(PushNotifications.getSmallIconResId());
				builder.setLargeIcon(BitmapFactory.decodeResource(
						context.getResources(), R.mipmap.ic_launcher));
				builder.setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE);
				builder.setContentTitle(appName);
				builder.setContentText(content);

				Intent mainIntent = new Intent(context, MainActivity.class);
				mainIntent.putExtra("main_tab",
						R.id.tab_message);
				mainIntent.putExtra("refresh", true);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				Intent chatIntent = new Intent(context, ChatActivity.class);
				String to = OfficialUserPrefs.getInstance(context).getOfficialId();
                String name = OfficialUserPrefs.getInstance(context).getOfficialName();
                String avatar = OfficialUserPrefs.getInstance(context).getOfficialAvatar();
                chatIntent.putExtra("userId", to);
                chatIntent.putExtra("yl_user_name", name);
                chatIntent.putExtra("to_user_icon", avatar);

				// Back navigation from ChatActivity lands on MainActivity's message tab. Request
				// code 0 with FLAG_UPDATE_CURRENT means these notifications share one
				// PendingIntent that carries the latest extras.
				PendingIntent operation = PendingIntent.getActivities(context,
						0, new Intent[]{mainIntent, chatIntent},
						PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(operation);
				builder.setAutoCancel(true);

				Notification notification = builder.build();
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.notify("chat", notificationId++, notification);
			}
		});
	}
}
