package com.cyvolio.shortvideo.utils;

import android.content.Context;

/**
 * Counts for display (12345 as 1.2万).
 */
public class NumberFormatUtil {

    public static String format(Context context, long count) {
        return NumberFormatUtils.format(context, count);
    }
}
