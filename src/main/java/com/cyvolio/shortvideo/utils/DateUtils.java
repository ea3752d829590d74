package com.cyvolio.shortvideo.utils;

import java.util.Calendar;

/**
 * Date arithmetic in the device's time zone.
 */
public class DateUtils {

    /** Whole calendar days from the first time's day to the second's (negative if earlier). */
    public static long daysBetween(long fromMillis, long toMillis) {
        return Math.round((double) (startOfDay(toMillis) - startOfDay(fromMillis)) / (24L * 3600 * 1000));
    }

    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
