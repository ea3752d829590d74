package com.cyvolio.shortvideo.utils;

/**
 * Debug log of the banner statistics; goes through {@link Logger}.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }
}
