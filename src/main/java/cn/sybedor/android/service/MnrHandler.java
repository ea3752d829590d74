package cn.sybedor.android.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import cn.sybedor.android.log.Logger;

/**
 * The watchdog of KscService's dispatches: a watched dispatch posts its message here delayed;
 * when it arrives, the dispatch has taken too long and is logged with the stack of the thread
 * that runs it.
 */
class MnrHandler extends Handler {
    private static final String LOG_TAG = "KscService.MNR";
    private static HandlerThread sThread;

    MnrHandler() {
        super(watchdogThread().getLooper());
    }

    private static synchronized HandlerThread watchdogThread() {
        if (sThread == null || !sThread.isAlive()) {
            sThread = new HandlerThread("KscService MNR watchdog");
            sThread.start();
        }
        return sThread;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!(msg.obj instanceof MnrInfo)) {
            return;
        }
        MnrInfo info = (MnrInfo) msg.obj;
        long took = SystemClock.uptimeMillis() - info.startTime;
        StringBuilder sb = new StringBuilder("Dispatch not finished after ").append(took)
                .append("ms: ").append(info);
        Thread runner = info.source != null ? info.source.getLooper().getThread() : null;
        if (runner != null) {
            for (StackTraceElement e : runner.getStackTrace()) {
                sb.append("\n\tat ").append(e);
            }
        }
        Logger.warn(LOG_TAG, sb.toString());
    }
}
