package com.cyvolio.shortvideo.utils;

import java.util.Locale;

/**
 * A length in seconds as m:ss, or h:mm:ss from an hour on.
 */
public class DurationFormatter {

    public static String format(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }

    public static String formatDuration(int seconds) {
        return format(seconds);
    }
}
