package cn.sybedor.android.log;

/**
 * The older logging front: the same log calls as {@link Logger2}, and the writer of the stored
 * reports once {@link LogReporter} has made it.
 */
public final class Logger {
    private static volatile LogWriter sWriter;

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Logger2.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Logger2.d(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Logger2.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Logger2.e(tag, msg, tr);
    }

    /** The writer of the stored reports, or null before the report store is opened. */
    public static LogWriter getWriter() {
        return sWriter;
    }

    static void setWriter(LogWriter writer) {
        sWriter = writer;
    }
}
