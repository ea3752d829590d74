package com.sensetime.stmobile.utils;

import android.util.Log;

/** Logcat with String.format-style messages: LogUtils.i(TAG, "result %d", result). */
public class LogUtils {

    private static boolean sEnabled = true;

    private LogUtils() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (java.util.IllegalFormatException e) {
            return msg;
        }
    }

    public static void i(String tag, String msg, Object... args) {
        if (sEnabled) {
            Log.i(tag, format(msg, args));
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (sEnabled) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void debug(String tag, String msg, Object... args) {
        d(tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }
}
