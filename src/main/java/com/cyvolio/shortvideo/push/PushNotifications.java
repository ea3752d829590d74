package com.cyvolio.shortvideo.push;

/**
 * The small icon of the app's notifications (see {@link PushIconProvider}).
 */
public class PushNotifications {

    public static int getSmallIconResId() {
        return PushIconProvider.getSmallIconRes();
    }
}
