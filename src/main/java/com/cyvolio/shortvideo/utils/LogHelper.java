package com.cyvolio.shortvideo.utils;

/**
 * Debug log of the recommendation screens; goes through {@link Logger}.
 */
public class LogHelper {

    public static void debug(String tag, String msg) {
        Logger.d(tag, msg);
    }
}
