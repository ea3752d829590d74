package com.cyvolio.shortvideo.push;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the status bar notifications of the upload service (see {@link PushIconProvider}).
 */
public class NotificationHelper {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);

    /** A fresh id for each notification, so notifications don't replace one another. */
    public static int nextNotificationId() {
        return NEXT_ID.incrementAndGet();
    }

    /**
     * A builder for the given texts and actions, without sound or vibration; null when the title
     * is empty or the text is null. autoCancel removes it when tapped; includeBrief shows the
     * brief as the ticker.
     */
    public static NotificationCompat.Builder buildNotification(Context context, int notificationId, int smallIcon,
                                                               String title, String text, String brief,
                                                               PendingIntent contentIntent,
                                                               String action1Title, PendingIntent action1Intent,
                                                               String action2Title, PendingIntent action2Intent,
                                                               boolean autoCancel, boolean includeBrief) {
        NotificationCompat.Builder builder = PushIconProvider.createBuilder(context, smallIcon, -1, title, text,
                includeBrief ? brief : null, contentIntent, action1Title, action1Intent, action2Title,
                action2Intent, false, false);
        if (builder != null) {
            builder.setAutoCancel(autoCancel);
            if (action1Title != null && action1Intent != null) {
                builder.addAction(0, action1Title, action1Intent);
            }
            if (action2Title != null && action2Intent != null) {
                builder.addAction(0, action2Title, action2Intent);
            }
        }
        return builder;
    }
}
