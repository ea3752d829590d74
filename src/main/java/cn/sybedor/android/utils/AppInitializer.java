package cn.sybedor.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Watches the app's activities once {@link #init} has run, to tell whether the app is in the
 * foreground.
 */
public final class AppInitializer {

    private static boolean sInitialized;
    private static int sStartedActivities;
    private static long sLastBackgroundTime;

    private AppInitializer() {
    }

    public static synchronized void init(Application app) {
        if (sInitialized || app == null) {
            return;
        }
        sInitialized = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                synchronized (AppInitializer.class) {
                    sStartedActivities++;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                synchronized (AppInitializer.class) {
                    sStartedActivities = Math.max(0, sStartedActivities - 1);
                    if (sStartedActivities == 0) {
                        sLastBackgroundTime = SystemClock.elapsedRealtime();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Whether an activity of the app is started now or, with a non-negative grace period, was
     * within that many milliseconds.
     */
    public static synchronized boolean isAppInForeground(Context context, long graceMillis) {
        if (sStartedActivities > 0) {
            return true;
        }
        return graceMillis >= 0 && sLastBackgroundTime > 0
                && SystemClock.elapsedRealtime() - sLastBackgroundTime <= graceMillis;
    }
}
