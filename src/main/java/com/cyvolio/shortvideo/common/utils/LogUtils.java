package com.cyvolio.shortvideo.common.utils;

import android.text.TextUtils;

import com.cyvolio.shortvideo.common.DebugConfig;

/**
 * 日志工具类
 */
public class LogUtils {

    /**
     * Read once when the class loads; the flag keeps that value for the life of the process.
     */
    private static final boolean enabled = DebugConfig.logEnabled;

    public static void verbose(String tag, String msg) {
        // Nothing is logged when disabled, and null or empty messages are always dropped.
        if(enabled && !TextUtils.isEmpty(msg)){
            com.orhanobut.logger.Logger.t(tag).v(msg);
        }
    }

    public static void debug(String tag, String msg) {
        if(enabled && !TextUtils.isEmpty(msg)){
            com.orhanobut.logger.Logger.t(tag).d(msg, new Object[0]);
        }
    }

    public static void info(String tag, String msg) {
        if(enabled && !TextUtils.isEmpty(msg)){
            com.orhanobut.logger.Logger.t(tag).i(msg);
        }
    }

    public static void warning(String tag, String msg) {
        if(enabled && !TextUtils.isEmpty(msg)){
            com.orhanobut.logger.Logger.t(tag).w(msg);
        }
    }

    public static void error(String tag, String msg) {
        if(enabled && !TextUtils.isEmpty(msg)){
            com.orhanobut.logger.Logger.t(tag).e(msg);
        }
    }

    /** Debug log of the message lists. */
    public static void d(String tag, String msg) {
        LogUtils.debug(tag, msg);
    }
}
