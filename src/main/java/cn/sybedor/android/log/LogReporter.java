package cn.sybedor.android.log;

import android.content.Context;

import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.IoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The store of usage reports. Each report is appended as one JSON line to the log file of its
 * day (logs/yyyyMMdd.log); the report service later turns a finished log into a report file
 * (reports/NAME.rpt, {"reports":[...]}) and sends the report files.
 */
public class LogReporter {
    private static final String LOG_TAG = "LogReporter";
    static final String LOG_DIR = "logs";
    static final String REPORT_DIR = "reports";
    static final String LOG_EXT = ".log";
    static final String REPORT_EXT = ".rpt";

    private static LogReporter sInstance;

    private final Context mContext;
    private final File mLogDir;
    private final File mReportDir;
    private final LogWriter mWriter = new LogWriter();

    private LogReporter(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLogDir = new File(mContext.getFilesDir(), LOG_DIR);
        mReportDir = new File(mContext.getFilesDir(), REPORT_DIR);
        Logger.setWriter(mWriter);
    }

    public static synchronized LogReporter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LogReporter(context);
        }
        return sInstance;
    }

    String currentLogName() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + LOG_EXT;
    }

    /** Stores the report in today's log; false when it can't be written. */
    public synchronized boolean add(BaseReport report) {
        if (report == null) {
            return false;
        }
        Writer out = null;
        try {
            String line = report.toJson(mContext, mWriter.getAccount()).toString();
            if (!FileUtils.makeDirs(mLogDir)) {
                return false;
            }
            out = new OutputStreamWriter(new FileOutputStream(new File(mLogDir, currentLogName()), true), "UTF-8");
            out.write(line);
            out.write('\n');
            out.close();
            return true;
        } catch (JSONException e) {
            Logger.w(LOG_TAG, "Failed convert report " + report.getType(), e);
        } catch (IOException e) {
            Logger.w(LOG_TAG, "Failed store report " + report.getType(), e);
        } finally {
            IoUtils.closeQuietly(LOG_TAG, out);
        }
        return false;
    }

    public boolean report(BaseReport report) {
        return add(report);
    }

    private static List<File> list(File dir, final String ext, String exclude) {
        File[] files = dir.listFiles();
        List<File> result = new ArrayList<File>();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(ext) && !f.getName().equals(exclude)) {
                    result.add(f);
                }
            }
        }
        return result;
    }

    /** The finished logs (every day but today), oldest first. */
    public synchronized List<File> getLogFiles() {
        return list(mLogDir, LOG_EXT, currentLogName());
    }

    /** The report files waiting to be sent, oldest first. */
    public synchronized List<File> getReportFiles() {
        return list(mReportDir, REPORT_EXT, null);
    }

    /** The text of a log file, or null when it can't be read. */
    public String readLog(File log) {
        Reader in = null;
        try {
            in = new InputStreamReader(new FileInputStream(log), "UTF-8");
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                sb.append(buffer, 0, n);
            }
            return sb.toString();
        } catch (IOException e) {
            Logger.w(LOG_TAG, "Failed read " + log, e);
            return null;
        } finally {
            IoUtils.closeQuietly(LOG_TAG, in);
        }
    }

    /**
     * Writes the report file of a log from its text (one JSON report a line; lines that aren't
     * JSON are skipped). True when the report file was written.
     */
    public synchronized boolean writeReport(File log, String data) {
        JSONArray reports = new JSONArray();
        for (String line : data.split("\n")) {
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            try {
                reports.put(new JSONObject(line));
            } catch (JSONException e) {
                Logger.w(LOG_TAG, "Skip bad line in " + log.getName());
            }
        }
        String name = log.getName();
        if (name.endsWith(LOG_EXT)) {
            name = name.substring(0, name.length() - LOG_EXT.length());
        }
        Writer out = null;
        try {
            if (!FileUtils.makeDirs(mReportDir)) {
                return false;
            }
            JSONObject doc = new JSONObject();
            doc.put("reports", reports);
            out = new OutputStreamWriter(new FileOutputStream(new File(mReportDir, name + REPORT_EXT)), "UTF-8");
            out.write(doc.toString());
            out.close();
            return true;
        } catch (IOException e) {
            Logger.w(LOG_TAG, "Failed write report of " + log.getName(), e);
        } catch (JSONException e) {
            Logger.w(LOG_TAG, "Failed write report of " + log.getName(), e);
        } finally {
            IoUtils.closeQuietly(LOG_TAG, out);
        }
        return false;
    }
}
