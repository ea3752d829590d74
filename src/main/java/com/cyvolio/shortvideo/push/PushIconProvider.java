/*
 * Builds and posts status-bar notifications for app notices and push messages, and reports whether
 * the app may post notifications. showNoticeNotification and showPushNotification each cancel the
 * previous notification under their tag, wrap the caller's intent in a PendingIntent, and pass it
 * to showNotification, which gets a builder from createBuilder and posts it through notify.
 * Notifications are keyed by tag with id 0, or by the tag's hash code before Eclair, so a new one
 * with the same tag replaces the old. Both show methods are static synchronized, so their
 * cancel-then-show steps never interleave.
 */
package com.cyvolio.shortvideo.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cyvolio.shortvideo.analytics.event.NoticeClickEvent;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.helper.AppActions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PushIconProvider {

	public static int getSmallIconRes() {
		int icon = cn.sybedor.android.R.drawable.icon_small;
		// From Lollipop on, the status bar draws small icons from their alpha channel only, which
		// is why the silhouette variant is picked there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			icon = cn.sybedor.android.R.drawable.icon_small_silhouette;
		return icon;
	}

	/**
	 * Returns null, and so posts nothing, when the title is null or empty or the text is null; an
	 * empty text still gives a builder.
	 */
	public static NotificationCompat.Builder createBuilder(Context context, int smallIcon, int largeIconRes, String contentTitle, String contentText,
												String tickerText, PendingIntent contentIntent, String action1Title, PendingIntent action1Intent, String action2Title, PendingIntent action2Intent,
												boolean isSound, boolean isVibrate) {

		// A non-positive small icon falls back to the launcher icon, so by the large-icon step
		// below this value is positive.
		if (smallIcon <= 0)
			smallIcon = cn.sybedor.android.R.mipmap.ic_launcher;

		NotificationCompat.Builder builder = null;

		if (!TextUtils.isEmpty(contentTitle) && null != contentText) {
			builder = new NotificationCompat.Builder(context);
			// Sound and vibration are ORed into one defaults mask; with both false it stays 0 and
			// neither system default applies.
			int defaults = 0;
			if (isSound)
				defaults |= Notification.DEFAULT_SOUND;
			if (isVibrate)
				defaults |= Notification.DEFAULT_VIBRATE;

			builder.setDefaults(defaults);

			builder.setWhen(System.currentTimeMillis());// 设置通知时间
			builder.setSmallIcon(smallIcon);

			// After setSmallIcon the variable is reused for the large icon: it takes largeIconRes
			// unless that is -1, in which case the small icon doubles as the large icon.
			if (largeIconRes != -1) {
				smallIcon = largeIconRes;
			}
			if (smallIcon != -1) {
				builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon));
			}

			builder.setContentText(contentText);// 设置上下文内容
			builder.setContentTitle(contentTitle);// 设置上下文标题
			builder.setTicker(tickerText);//设置滚动字幕

			builder.setPriority(Notification.PRIORITY_DEFAULT);
			if (null != contentIntent)
				builder.setContentIntent(contentIntent);

			// Auto-cancel removes the notification when the user taps it.
			builder.setAutoCancel(true);
		}
		return builder;

	}

	/**
	 *
	 * a util function to show a status bar notification
	 */
	private static void showNotification(Context context, int smallIcon, int largeIconRes, String contentTitle, String contentText,
										 String tickerText, PendingIntent contentIntent, String action1Title, PendingIntent action1Intent, String action2Title, PendingIntent action2Intent,
										 boolean isSound, boolean isVibrate, String tag) {

		// When createBuilder returns null, for example for an empty title, nothing is posted and
		// no error is raised.
		NotificationCompat.Builder builder = createBuilder(context, smallIcon,largeIconRes, contentTitle, contentText, tickerText, contentIntent,
				action1Title, action1Intent, action2Title, action2Intent,
				isSound, isVibrate);

		if (builder != null) {
			notify(context, builder.build(), tag);
		}
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private static void notify(Context context, Notification notification, String tag) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// A null or empty tag falls back to one fixed tag, so all such notifications share a
		// single slot.
		if (TextUtils.isEmpty(tag))
			tag = "file";
		// From Eclair on, notify takes a tag plus id 0; before that only an int id exists, so the
		// tag's hash code serves as the id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			notificationManager.notify(tag, 0, notification);
		else
			notificationManager.notify(tag.hashCode(), notification);
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void cancel(Context context, String tag) {
		// 调用cancel方法后，该id所指定的已显示通知将被取消（隐藏）
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
		// Uses the same tag-and-id-0 key as notify, so for a non-empty tag this removes exactly
		// what notify posted under it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			notificationManager.cancel(tag, 0);
		else
			notificationManager.cancel(tag.hashCode());
	}

	public static synchronized void showNoticeNotification(Context context,String title,String desc,Intent intent,String tag) {
		// The tag keys both the cancel and the new notification, so without one the call returns
		// before doing anything.
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		cancel(context, tag);
		// Passes when notifications are enabled or a title is given, but createBuilder still drops
		// any notice with an empty title.
		if (isNotificationEnabled(context) || !TextUtils.isEmpty(title)) {
			if (intent != null){
				intent.putExtra("notice_type", tag);
				// A unique action makes each intent differ under Intent.filterEquals, so
				// FLAG_UPDATE_CURRENT with request code 0 creates a new PendingIntent instead of
				// overwriting the extras of an earlier notification's one.
				intent.setAction(String.valueOf(System.currentTimeMillis()));
			}
			// Without an intent there is no content intent, so tapping only dismisses the
			// notification.
			PendingIntent pIntent = intent != null ? PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT) : null;
			// The title doubles as the ticker text, and sound and vibration are always on.
			showNotification(context, getSmallIconRes(), cn.sybedor.android.R.mipmap.ic_launcher,title, desc, title, pIntent, null, null, null, null
					, true, true, tag);
		}
	}

	public static synchronized void showPushNotification(Context context, String title, String desc, Intent intent, boolean goLauncher) {
		// A fixed tag means each push notification replaces the previous one.
		String tag = "push";
		cancel(context, tag);
		if (isNotificationEnabled(context) || !TextUtils.isEmpty(title)) {
			if (!goLauncher) {
				EventReporter.report(context, NoticeClickEvent.create("shortvideo", "", "", "", ""));
			}
			if (intent != null) {
				intent.setAction(String.valueOf(System.currentTimeMillis()));
			}
			// buildIntents puts the launcher intent first, so getActivities starts them as a back
			// stack with the caller's activity on top.
			Intent[] intents = buildIntents(context, intent);
			PendingIntent pIntent = PendingIntent.getActivities(context, 0, intents , PendingIntent.FLAG_UPDATE_CURRENT);
			showNotification(context, getSmallIconRes(), cn.sybedor.android.R.mipmap.ic_launcher,title, desc, title, pIntent, null, null, null, null
					, true, true, tag);
		}
	}


	/**
	 * 检测用户是否对通知栏权限进行了修改
	 */
	public static boolean isNotificationEnabled(Context context) {
		// On KitKat and later, calls AppOpsManager.checkOpNoThrow for OP_POST_NOTIFICATION through
		// reflection, since both are hidden API; a result of 0 (MODE_ALLOWED) means enabled. Any
		// reflection failure gives false, and before KitKat the answer is always true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ApplicationInfo appInfo = context.getApplicationInfo();
			String pkg = context.getApplicationContext().getPackageName();
			int uid = appInfo.uid;
			try {
				Class<?> appOpsClass = Class.forName("android.app.AppOpsManager");
				Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
				Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
				// The field is static, so the argument passed to get is ignored.
				Object value = opPostNotificationValue.get(Integer.class);
				return checkOpNoThrowMethod.invoke(context.getSystemService(Context.APP_OPS_SERVICE),
						value, uid, pkg).equals(0);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return false;
		} else {
			return true;
		}
	}

	public static Intent[] buildIntents(Context context, Intent intent) {
		// Gives one intent when the caller's intent is null, otherwise two with the launcher
		// intent first.
		return intent != null ? new Intent[]{AppActions.createLauncherIntent(context), intent}
				: new Intent[]{AppActions.createLauncherIntent(context)};
	}

}
