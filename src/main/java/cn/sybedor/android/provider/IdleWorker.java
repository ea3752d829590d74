package cn.sybedor.android.provider;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The background thread that times the file provider's busy and idle states.
 */
final class IdleWorker {
    private static IdleWorker sInstance;

    private final HandlerThread mThread;

    private IdleWorker() {
        mThread = new HandlerThread("FileProvider idle worker");
        mThread.start();
    }

    static synchronized IdleWorker getInstance() {
        if (sInstance == null || !sInstance.mThread.isAlive()) {
            sInstance = new IdleWorker();
        }
        return sInstance;
    }

    Looper getLooper() {
        return mThread.getLooper();
    }
}
