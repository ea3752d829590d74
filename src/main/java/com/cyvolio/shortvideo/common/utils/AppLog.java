package com.cyvolio.shortvideo.common.utils;

/**
 * Debug log of the opening screen (see {@link LogUtils}).
 */
public class AppLog {

    public static void debug(String tag, String msg) {
        LogUtils.debug(tag, msg);
    }
}
