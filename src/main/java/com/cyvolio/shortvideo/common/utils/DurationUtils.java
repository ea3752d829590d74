/*
 * Returns NumberFormatUtils.formatCount of the given value, or an empty string when no Context is
 * given.
 */
package com.cyvolio.shortvideo.common.utils;

import android.content.Context;

import java.text.SimpleDateFormat;

public class DurationUtils {

    private static final SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss");

    public static String formatDuration(Context context, long playTimes) {
        if (context == null) {
            return "";
        }
        return NumberFormatUtils.formatCount(playTimes);
    }
}
