package com.cyvolio.shortvideo.common.utils;

/**
 * Debug log of the opening screen (see {@link LogUtils2}).
 */
public class AppLog {

    public static void debug(String tag, String msg) {
        LogUtils2.debug(tag, msg);
    }
}
