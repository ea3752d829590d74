package cn.sybedor.android.app;

import android.app.Notification;
import android.app.Service;

/**
 * Base of the app's long-running services: moves the service into and out of the foreground with
 * the notification it shows there.
 */
public abstract class BaseService extends Service {

    private static final int FOREGROUND_NOTIFICATION_ID = 0x5b0d;

    private boolean foreground;

    /**
     * Puts the service in the foreground with the notification, or takes it out (the notification
     * is removed). A null notification cannot start the foreground state.
     */
    protected void setForegroundCompat(boolean enable, Notification notification) {
        if (enable && notification != null) {
            startForeground(FOREGROUND_NOTIFICATION_ID, notification);
            foreground = true;
        } else if (!enable && foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

    protected boolean isForeground() {
        return foreground;
    }
}
