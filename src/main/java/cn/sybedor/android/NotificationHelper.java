package cn.sybedor.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

/**
 * The notifications of the cloud-drive version: backup reminders and announcements of an
 * account, and the notice that an account must sign in again. One notification of each kind is
 * kept per account.
 */
public final class NotificationHelper {
    private static final String CHANNEL_ID = "sybedor_cloud";
    private static final String TAG_REMIND = "remind:";
    private static final String TAG_AUTH = "auth:";
    private static final String TAG_ACTIVITIES = "activities:";

    private NotificationHelper() {
    }

    private static NotificationManager manager(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.ksc_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return nm;
    }

    private static Notification build(Context context, String title, String text, PendingIntent open) {
        Notification.Builder b = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        b.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.stat_notify_sync)
                .setContentTitle(title).setContentText(text).setAutoCancel(true);
        if (open != null) {
            b.setContentIntent(open);
        }
        return b.build();
    }

    /** The screen the notification opens, or null for none. */
    private static PendingIntent activity(Context context, Intent open) {
        if (open == null) {
            return null;
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static String key(String account) {
        return account == null ? "" : account.toLowerCase();
    }

    /** A reminder of the account whose tap is broadcast (to the receiver that routes it on). */
    public static void showNotification(Context context, String account, Intent open, String title,
            String content) {
        manager(context).notify(TAG_REMIND + key(account), 0, build(context, title, content,
                PendingIntent.getBroadcast(context, key(account).hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)));
    }

    /** Tells that the account must sign in again. */
    public static void showAuthExpiredNotification(Context context, String account) {
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        manager(context).notify(TAG_AUTH + key(account), 0, build(context,
                context.getString(R.string.ksc_notification_auth_title),
                context.getString(R.string.toast_auth_expired), activity(context, open)));
    }

    /** Removes every notification of the account. */
    public static void clearAccountNotification(Context context, String account) {
        NotificationManager nm = manager(context);
        nm.cancel(TAG_REMIND + key(account), 0);
        nm.cancel(TAG_AUTH + key(account), 0);
        nm.cancel(TAG_ACTIVITIES + key(account), 0);
    }

    /** An announcement of a product activity; opens its page when there is one. */
    public static void notifyActivities(Context context, String account, String title, String summary,
            String url) {
        Intent open = TextUtils.isEmpty(url) ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        manager(context).notify(TAG_ACTIVITIES + key(account), 0, build(context, title, summary,
                activity(context, open)));
    }
}
