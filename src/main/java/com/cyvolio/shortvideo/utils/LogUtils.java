package com.cyvolio.shortvideo.utils;

/**
 * Short log calls of the provider and screen code; they go through {@link Logger}.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
