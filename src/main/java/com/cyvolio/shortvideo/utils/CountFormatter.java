package com.cyvolio.shortvideo.utils;

import android.content.Context;

/**
 * Counts for display (12345 as 1.2万).
 */
public class CountFormatter {

    public static String formatCount(Context context, long count) {
        return NumberFormatUtils.format(context, count);
    }
}
