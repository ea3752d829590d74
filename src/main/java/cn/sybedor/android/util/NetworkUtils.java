package cn.sybedor.android.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * What runs in the foreground.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** The top activity of this app's front task, or null when the app has no task in front. */
    public static ComponentName getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        try {
            ActivityManager.RecentTaskInfo info = tasks.get(0).getTaskInfo();
            return info == null ? null : info.topActivity;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
