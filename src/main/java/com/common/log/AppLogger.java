package com.common.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The SDK's log: every line goes to logcat and, once {@link #init(String)} has named a directory,
 * is appended to a dated file there ("sdk_yyyyMMdd.log"). Lines logged before init go to logcat
 * only.
 */
public class AppLogger {

    private static final String FILE_PREFIX = "sdk_";
    private static final String FILE_SUFFIX = ".log";

    private static final FormatCache<SimpleDateFormat> FORMATS = new FormatCache<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat createFormat(String pattern, TimeZone timeZone, Locale locale) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            format.setTimeZone(timeZone);
            return format;
        }
    };

    private static volatile String sLogDir;

    private AppLogger() {
    }

    /**
     * Sets the directory the log files are written to and creates it. A null or empty path turns
     * file logging off again.
     */
    public static synchronized void init(String logDir) {
        if (TextUtils.isEmpty(logDir)) {
            sLogDir = null;
            return;
        }
        File dir = new File(logDir);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w("AppLogger", "cannot create log dir " + logDir);
        }
        sLogDir = dir.getAbsolutePath();
    }

    public static String getLogDir() {
        return sLogDir;
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void print(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    public static void error(String tag, Throwable e) {
        logError(tag, e);
    }

    public static void logError(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
        write("E", tag, stackTrace(e));
    }

    public static void logException(String tag, Throwable e) {
        logError(tag, e);
    }

    static String stackTrace(Throwable e) {
        if (e == null) {
            return "null";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /** The file a line logged at {@code time} goes to, or null before init. */
    static File logFile(long time) {
        String dir = sLogDir;
        if (dir == null) {
            return null;
        }
        Format day = FORMATS.getPatternFormat("yyyyMMdd", null, Locale.US);
        String name;
        synchronized (day) {
            name = day.format(new Date(time));
        }
        return new File(dir, FILE_PREFIX + name + FILE_SUFFIX);
    }

    private static synchronized void write(String level, String tag, String msg) {
        long now = System.currentTimeMillis();
        File file = logFile(now);
        if (file == null) {
            return;
        }
        Format stamp = FORMATS.getPatternFormat("yyyy-MM-dd HH:mm:ss.SSS", null, Locale.US);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(stamp.format(new Date(now)) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w("AppLogger", "write failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
