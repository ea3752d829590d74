package cn.sybedor.android.setting;

import cn.sybedor.android.log.LogReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Runs on the logger's thread: adds the end of the app's newest log file (at most 16 KB) to the
 * feedback, then hands the feedback to the screen (message 4110) to be sent.
 */
class FeedbackLogTask implements Runnable {

    static final int MAX_LOG_BYTES = 16 * 1024;

    private final FeedbackActivity activity;
    private final FeedbackRequest request;

    FeedbackLogTask(FeedbackActivity activity, FeedbackRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void run() {
        request.logs = readNewestLog();
        activity.handler.obtainMessage(4110, request).sendToTarget();
    }

    private String readNewestLog() {
        List<File> files = LogReporter.getInstance(activity).getLogFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                if (newest == null || f.lastModified() > newest.lastModified()) {
                    newest = f;
                }
            }
        }
        if (newest == null || !newest.isFile()) {
            return null;
        }
        long length = newest.length();
        int size = (int) Math.min(length, MAX_LOG_BYTES);
        byte[] buffer = new byte[size];
        FileInputStream in = null;
        try {
            in = new FileInputStream(newest);
            long skip = length - size;
            while (skip > 0) {
                long n = in.skip(skip);
                if (n <= 0) {
                    break;
                }
                skip -= n;
            }
            int read = 0;
            while (read < size) {
                int n = in.read(buffer, read, size - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(buffer, 0, read, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing more to read
                }
            }
        }
    }
}
