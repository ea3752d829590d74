/*
 * Saves an uncaught exception to a fixed temp file and, on a later call, turns that file into a
 * crash report. save overwrites the file with a time header line, the thread name and id, and the
 * stack traces of the throwable and its direct cause. report parses that header to get the crash
 * time, collects the rest of the text up to about LIMIT_SIZE characters, queues a CrashReport with
 * LogReporter, and deletes the file. The file is the only state the two static methods share, so
 * report finds nothing until save has run.
 */
package cn.sybedor.android.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.sybedor.android.utils.DebugFlags;
import cn.sybedor.android.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReport extends BaseReport {

	private static final String LOG_TAG = "CrashReport";

	/**
	 * Cap on body characters read after the header; it is checked only after each append, so the
	 * body can pass it by up to one 4096-char buffer.
	 */
	private static final long LIMIT_SIZE = 64 * 1024;
	/**
	 * Path is read from DebugFlags under this key, with a hidden file at the external storage root
	 * passed as the default; save and report both use it.
	 */
	private static String CRASH_TEMP_LOG = DebugFlags.getString(
			"ksc.app.log.crash.tmp",
			Environment.getExternalStorageDirectory()
					+ "/.ksc_crash_log.tmp");

	private static final String TYPE = "error";
	private static final String NAME = "crash";
	private static final String KEY_CRASH_INFO = "crash_info";

	private static final String TIME_PREFIX = "#====== ";
	private static final String TIME_POSTFIX = " ======";
	/**
	 * save writes the header with this pattern and report parses it back; if the two disagree,
	 * report finds no time and discards the file.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

	private String logInfo;

	private CrashReport(String uid, Date time, String log) {
		super(TYPE);
		setBasicAttr(uid, NAME);
		// Stored in whole seconds, so 1500 ms becomes 1.
		this.time = time.getTime() / 1000;
		this.logInfo = log;
	}

	/**
	 * Returns the index of the first newline within the first count chars, or -1; a count of -1
	 * from a read at end of stream also gives -1.
	 */
	private static int indexOfEol(char[] buffer, int count) {
		count = Math.min(count, buffer.length);
		for (int i = 0; i < count; i++) {
			if (buffer[i] == '\n')
				return i;
		}

		return -1;
	}

	public static void save(Thread t, Throwable ex) {
		FileOutputStream fos = null;
		PrintStream error = null;
		try {
			// Opened with append false, so each save replaces any earlier crash text and only the
			// latest crash is kept.
			fos = new FileOutputStream(CRASH_TEMP_LOG, false);
			error = new PrintStream(fos, false);
			error.print(TIME_PREFIX);
			error.print(new SimpleDateFormat(TIME_FORMAT).format(new Date()));
			error.println(TIME_POSTFIX);

			error.print("UncaughtException:");
			if (t != null) {
				error.print(t.getName());
				error.print("(" + t.getId() + ")");
			}
			error.println();

			if (ex != null) {
				ex.printStackTrace(error);

				Throwable cause = ex.getCause();
				if (cause != null) {
					error.println("Case trace:");
					cause.printStackTrace(error);
				}
			}

		} catch (Throwable e) {
			Logger.error(LOG_TAG, "Failed save crash.", e);
		} finally {
			IoUtils.closeQuietly(LOG_TAG, fos);
			IoUtils.closeQuietly(LOG_TAG, error);
		}
	}

	public static void report(Context context) {
		File crash = new File(CRASH_TEMP_LOG);
		if (crash == null || !crash.exists() || crash.length() <= 0)
			return;

		StringBuilder info = new StringBuilder();
		String log = null;
		Reader reader = null;
		Date time = null;
		try {
			reader = new InputStreamReader(new FileInputStream(crash));
			char[] buffer = new char[4096];
			int count = reader.read(buffer);
			int idx = indexOfEol(buffer, count);
			// The first line carries the crash time between TIME_PREFIX and TIME_POSTFIX
			if (idx > 0) {
				String timeStr = new String(buffer, 0, idx);
				if (timeStr.startsWith(TIME_PREFIX)
						&& timeStr.endsWith(TIME_POSTFIX)) {
					timeStr = timeStr.substring(TIME_PREFIX.length(),
							(timeStr.length() - TIME_POSTFIX.length()));

					SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
					time = format.parse(timeStr);
				}
			}
			// Without a valid header line there is no report; the finally block still deletes the
			// file because log is null.
			if (time == null)
				return;

			// Example: the first read returns 4096 chars with the newline at index 40, so 4096 -
			// 40 - 1 = 4055 body chars come from this buffer.
			int size = count - idx - 1;
			info.append(buffer, idx + 1, size);
			while ((count = reader.read(buffer)) >= 0) {
				info.append(buffer, 0, count);
				size += count;
				if (size >= LIMIT_SIZE) {
					break;
				}
			}
			log = info.toString();

		} catch (Exception e) {
			Logger.error(LOG_TAG, "Failed read", e);
			return;
		} finally {
			IoUtils.closeQuietly(LOG_TAG, reader);
			// Deletes the file on the early returns above; on success the delete at the end of the
			// method removes it instead.
			if (log == null) {
				crash.delete();
			}
		}

		// A file holding only the header gives an empty log, so nothing is queued, but the file is
		// still deleted below.
		if (!TextUtils.isEmpty(log)) {
			LogReporter reporter = LogReporter.getInstance(context);
			reporter.add(new CrashReport("", time, log));
		}

		crash.delete();
	}

	@Override
	protected int getSendFlag() {
		return 1;
	}

	@Override
	protected JSONObject getValue() throws JSONException {
		JSONObject out = new JSONObject();
		out.put(KEY_CRASH_INFO, logInfo);
		return out;
	}
}
