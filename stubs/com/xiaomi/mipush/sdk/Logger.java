// Stand-in for the Xiaomi push SDK's log hook (SDK not served): the stand-in's messages go to
// the logger set here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        if (logger != null) {
            logger.setTag(context.getPackageName());
        }
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
