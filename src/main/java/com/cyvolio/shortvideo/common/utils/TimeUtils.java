package com.cyvolio.shortvideo.common.utils;

import android.content.Context;

/**
 * The time of a message as the message lists show it ("just now", "5 minutes ago" ... a date).
 */
public class TimeUtils {

    public static String formatMessageTime(Context context, long time) {
        return DateTimeUtils.getRelativeTime(context, time);
    }
}
