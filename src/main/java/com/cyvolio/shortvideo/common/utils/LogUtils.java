package com.cyvolio.shortvideo.common.utils;

/**
 * Debug log of the message lists (see {@link LogUtils2}).
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        LogUtils2.debug(tag, msg);
    }
}
