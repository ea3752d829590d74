/*
 * Reads the current time in milliseconds and formats a duration given in seconds as mm:ss, or as
 * hh:mm:ss from one hour up.
 */
package com.sensetime.stmobile.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class XunleiTimeUtil {

    /**
     * 获取当前的时间戳
     */
    public static long getCurrTime() {
        return System.currentTimeMillis();
    }


    public static String formatDuration(int duration) {
        long durationMs = duration * 1000;
        SimpleDateFormat time;
        // From 3600 seconds up the fields are computed by hand, e.g. 3725 gives 01:02:05; shorter
        // durations go through SimpleDateFormat, e.g. 125 gives 02:05.
        if (duration >= 60 * 60) {
            return String.format("%02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60);
        } else {
            time = new SimpleDateFormat("mm:ss");
        }
        // 时长按UTC格式化，避免本地时区偏移
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        String result = time.format(new Date(durationMs));
        return result;
    }
}
