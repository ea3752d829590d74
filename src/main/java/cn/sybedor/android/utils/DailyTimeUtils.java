package cn.sybedor.android.utils;

import android.content.Context;

import java.util.Calendar;

/**
 * Times of day.
 */
public final class DailyTimeUtils {

    private DailyTimeUtils() {
    }

    /** Today at hour:minute:second in the device's time zone, in milliseconds. */
    public static long getTimeOfToday(Context context, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
