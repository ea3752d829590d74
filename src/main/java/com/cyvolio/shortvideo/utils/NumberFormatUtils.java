package com.cyvolio.shortvideo.utils;

import android.content.Context;

/**
 * Counts for display (12345 as 1.2万); the work is done by the common NumberFormatUtils.
 */
public class NumberFormatUtils {

    public static String format(Context context, long count) {
        return com.cyvolio.shortvideo.common.utils.NumberFormatUtils.formatCountChinese(count);
    }

    public static String formatCount(Context context, long count) {
        return format(context, count);
    }
}
