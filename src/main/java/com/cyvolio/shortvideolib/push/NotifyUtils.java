/*
 * Builds, posts and cancels status-bar notifications, and checks whether the app may post them.
 * buildNotification returns a configured NotificationCompat.Builder, or null, for the caller to
 * build. The private notify posts a Notification under a string tag with id 0 on API 5 and later,
 * or under the tag's hashCode before that. cancel uses the same tag-to-key scheme, so cancel
 * removes what notify posted with the same tag. The string constants serve as tag values, and
 * "file" is the default tag.
 */
package com.cyvolio.shortvideolib.push;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cyvolio.shortvideolib.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotifyUtils {
    /**
     * Each tag constant becomes the notification key, paired with id 0, in notify and cancel.
     */
    public final static String NOTIFICATION_TAG_GEEK_BOARD = "top_users";
    public final static String NOTIFICATION_TAG_USER_FOLLOW = "befollowed";
    public final static String NOTIFICATION_TAG_TOP_BOARD = "top_share";
    public final static String NOTIFICATION_TAG_VIDEO_HAS_HOT_COMMENT = "had_comment";
    public final static String NOTIFICATION_TAG_HOT_COMMENT = "best_comment";
    public final static String NOTIFICATION_TAG_PLAY_NUM = "play_cnt";
    public final static String NOTIFICATION_TAG_FILE = "file";
    public final static String NOTIFICATION_TAG_PUSH = "push";                               //长链接消息
    public final static String NOTIFICATION_TAG_PUSH_TOPIC = "topic";                        //长链接消息-话题
    public final static String NOTIFICATION_TAG_PUSH_TOPICS = "follow";                      //长链接消息-关注
    public final static String NOTIFICATION_TAG_PUSH_MESSAGES = "message";                   //长链接消息-私信
    public final static String NOTIFICATION_TAG_UPLOAD = "upload";
    public final static String NOTIFICATION_TAG_VIDEO_PLAY = "video";

    public static final String NOTICE_TYPE = "notice_type";
    public static final String NOTICE_MODULE = "module";
    public static final String NOTICE_VIDEO_ID = "videoId";
    public static final String NOTICE_TITLE = "title";

    /**
     * Returns null, building nothing, when the title is empty or the text is null, so callers must
     * check the result. An empty text string is still accepted.
     */
    public static NotificationCompat.Builder buildNotification(Context context, int smallIcon,
            int largeIcon, String title, String text, String tickerText, PendingIntent contentIntent, String
            actionTitle, PendingIntent
            actionContentIntent, String actionTitle2, PendingIntent actionContentIntent2, boolean
            playSound, boolean vibrate) {
        NotificationCompat.Builder mNotification = null;
        // A non-positive small icon falls back to the launcher drawable before it is reused as the
        // large-icon default.
        smallIcon = smallIcon > 0 ? smallIcon : R.drawable.ic_launcher;
        if (!TextUtils.isEmpty(title) && text != null) {
            mNotification = new NotificationCompat.Builder(context);
            // Sound and vibration flags are OR-ed into one mask. For example, both true gives
            // DEFAULT_SOUND | DEFAULT_VIBRATE, and both false gives 0, meaning no default sound or
            // vibration.
            int defaults = 0;
            if (playSound) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (vibrate) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            mNotification.setDefaults(defaults);
            mNotification.setWhen(System.currentTimeMillis());
            mNotification.setSmallIcon(smallIcon);

            // Only -1 means "no large icon given", and it is replaced by the small icon, whose
            // drawable is then decoded as the large bitmap. Any other value is decoded as it
            // stands.
            largeIcon = (largeIcon == -1) ? smallIcon : largeIcon;

            if (largeIcon != -1)
                mNotification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        largeIcon));                                  // 设置大图标
            mNotification.setContentText(text);
            mNotification.setContentTitle(title);
            mNotification.setTicker(tickerText);
            mNotification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            if (contentIntent != null) {
                mNotification.setContentIntent(contentIntent);
            }
            // The notification dismisses itself when the user taps it.
            mNotification.setAutoCancel(true);
            // An action is added only when both its title and its intent are present, always with
            // icon 0.
            if (!TextUtils.isEmpty(actionTitle) && actionContentIntent != null) {
                mNotification.addAction(0, actionTitle, actionContentIntent);
            }
            if (!TextUtils.isEmpty(actionTitle2) && actionContentIntent2 != null) {
                mNotification.addAction(0, actionTitle2, actionContentIntent2);
            }
        }
        return mNotification;
    }

    public static void cancel(Context context) {
        // Cancels the notification posted under the default "file" tag.
        cancel(context, NOTIFICATION_TAG_FILE);
    }

    @TargetApi(Build.VERSION_CODES
            .ECLAIR)
    public static void cancel(Context context, String tag) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);

        // This must mirror the branch in notify; otherwise the key passed to cancel would not
        // match the key the notification was posted under.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {         //sdk 5
            nm.cancel(tag, 0);
        } else {
            nm.cancel(tag.hashCode());
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancelAll(Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * API 21 and later get the silhouette drawable; older versions get the other small icon.
     */
    public static int getSmallIcon() {
        if (Build.VERSION.SDK_INT >= 21) {      // L
            return R.drawable.xlps_icon_small_silhouette;
        } else {
            return R.drawable.xlps_ic_small;
        }
    }

    /**
     * Below API 19 this returns true without checking. From API 19 it asks AppOpsManager for the
     * post-notification op for this uid and package, and returns true only when the mode is
     * MODE_ALLOWED.
     */
    public static boolean isNotificationEnabled(Context context) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 19) {
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            try {
                // AppOpsManager.checkOpNoThrow is looked up by reflection
                appOpsClass = Class.forName("android.app.AppOpsManager");
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer
                        .TYPE, Integer.TYPE, String.class);
                // OP_POST_NOTIFICATION is read by name through reflection.
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // Field.get ignores its argument for a static field, so the Integer.class passed
                // here has no effect.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // checkOpNoThrow is invoked with the op, the uid and the package name, in that
                // order, to match the looked-up signature (int, int, String).
                result = ((int) checkOpNoThrowMethod.invoke(context.getSystemService(Context
                        .APP_OPS_SERVICE), value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException e) {
                // Any reflection failure is only printed, leaving the result false, so the check
                // then reports notifications as disabled.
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
        } else {
            result = true;

        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(Context context, Notification n, String tag) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        // A null or empty tag falls back to "file", which is also the tag the one-argument cancel
        // removes.
        tag = TextUtils.isEmpty(tag) ? NOTIFICATION_TAG_FILE : tag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {         //sdk 5
            nm.notify(tag, 0, n);
        } else {
            nm.notify(tag.hashCode(), n);
        }
    }

    public enum PUSH_TYPE {
        NORMAL, SHORTVIDEO
    }

    public enum FILETYPE {
        NORMAL, WECHAT_TEMP_VIDEO, WECHAT_BACKUP_VIDEO
    }
}
