package com.cyvolio.shortvideo.utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Counts for display: format groups the digits (12,345), formatCompact shortens large counts
 * (12345 as 1.2万).
 */
public class NumberFormatter {

    public static String format(long count) {
        return NumberFormat.getIntegerInstance(Locale.US).format(count);
    }

    public static String formatCompact(long count) {
        return com.cyvolio.shortvideo.common.utils.NumberFormatUtils.formatCountChinese(count);
    }
}
