package cn.sybedor.android.utils;

import java.util.Locale;

/**
 * A byte count as text: "512B", "1.5K", "20.3M", "1.2G", "3.0T".
 */
public final class SizeFormatter {

    private static final String[] UNITS = {"B", "K", "M", "G", "T"};

    private SizeFormatter() {
    }

    public static String format(long size) {
        if (size < 1024) {
            return Math.max(0, size) + UNITS[0];
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
    }
}
