package cn.sybedor.android.log;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Static logging front of the app: the short and long method names (d/debug, e/error, i/info,
 * v/verbose, w/warn) write to the platform log under the caller's tag. {@link #execute(Runnable)}
 * runs a logging job (a report to send or store) on the logger's own background thread, and
 * {@link #getWriter()} gives the writer of the stored reports once {@link LogReporter} has made it.
 */
public final class Logger {

	private static final String DEFAULT_TAG = "Sybedor";

	private static volatile ExecutorService sExecutor;

	private static volatile LogWriter sWriter;

	private Logger() {
	}

	private static String tag(String tag) {
		return tag == null ? DEFAULT_TAG : tag;
	}

	private static String msg(String msg) {
		return msg == null ? "null" : msg;
	}

	public static void v(String tag, String msg) {
		Log.v(tag(tag), msg(msg));
	}

	public static void v(String tag, String msg, Throwable tr) {
		Log.v(tag(tag), msg(msg), tr);
	}

	public static void d(String tag, String msg) {
		Log.d(tag(tag), msg(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag(tag), msg(msg), tr);
	}

	public static void d(String tag, Throwable tr) {
		Log.d(tag(tag), "", tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag(tag), msg(msg));
	}

	public static void i(String tag, String msg, Throwable tr) {
		Log.i(tag(tag), msg(msg), tr);
	}

	public static void w(String tag, String msg) {
		Log.w(tag(tag), msg(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag(tag), msg(msg), tr);
	}

	public static void w(String tag, Throwable tr) {
		Log.w(tag(tag), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag(tag), msg(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag(tag), msg(msg), tr);
	}

	public static void e(String tag, Throwable tr) {
		Log.e(tag(tag), "", tr);
	}

	public static void verbose(String tag, String msg) {
		v(tag, msg);
	}

	public static void verbose(String tag, String msg, Throwable tr) {
		v(tag, msg, tr);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void debug(String tag, String msg, Throwable tr) {
		d(tag, msg, tr);
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void info(String tag, String msg, Throwable tr) {
		i(tag, msg, tr);
	}

	public static void warn(String tag, String msg) {
		w(tag, msg);
	}

	public static void warn(String tag, String msg, Throwable tr) {
		w(tag, msg, tr);
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable tr) {
		e(tag, msg, tr);
	}

	public static void error(String tag, Throwable tr) {
		e(tag, tr);
	}

	/** Plain informational line. */
	public static void log(String tag, String msg) {
		i(tag, msg);
	}

	/** Writes an exception with its stack trace at error level. */
	public static void logException(String tag, Throwable tr) {
		Log.e(tag(tag), tr == null ? "null" : String.valueOf(tr.getMessage()), tr);
	}

	/** Runs a logging job on the logger's background thread. */
	public static void execute(Runnable task) {
		if (task == null) {
			return;
		}
		ExecutorService executor = sExecutor;
		if (executor == null) {
			synchronized (Logger.class) {
				executor = sExecutor;
				if (executor == null) {
					executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread t = new Thread(r, "Logger2");
							t.setDaemon(true);
							return t;
						}
					});
					sExecutor = executor;
				}
			}
		}
		executor.execute(task);
	}

	/** The writer of the stored reports, or null before the report store is opened. */
	public static LogWriter getWriter() {
		return sWriter;
	}

	static void setWriter(LogWriter writer) {
		sWriter = writer;
	}
}
