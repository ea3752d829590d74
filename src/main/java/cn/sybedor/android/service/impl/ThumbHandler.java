package cn.sybedor.android.service.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.LinkedList;

/**
 * Loads queued thumbnails one after another on its own thread; UI requests go before
 * background ones.
 */
class ThumbHandler extends Handler {
    private static final int MSG_NEXT = 1;
    private static HandlerThread sThread;

    private final KscThumbService mService;
    private final LinkedList<ThumbLoadTask> mQueue = new LinkedList<ThumbLoadTask>();

    ThumbHandler(KscThumbService service) {
        super(thread().getLooper());
        mService = service;
    }

    private static synchronized HandlerThread thread() {
        if (sThread == null || !sThread.isAlive()) {
            sThread = new HandlerThread("Service - Thumb (load)");
            sThread.start();
        }
        return sThread;
    }

    /** Queues the task (at the front when asked and it is a UI request). */
    void enqueue(ThumbLoadTask task, boolean front) {
        synchronized (mQueue) {
            if (front && task.level == KscThumbService.LEVEL_UI) {
                mQueue.addFirst(task);
            } else {
                mQueue.addLast(task);
            }
        }
        sendEmptyMessage(MSG_NEXT);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_NEXT) {
            super.handleMessage(msg);
            return;
        }
        ThumbLoadTask task;
        synchronized (mQueue) {
            task = mQueue.poll();
        }
        if (task == null) {
            return;
        }
        try {
            task.deliver(task.load(mService), null);
        } catch (Throwable e) {
            task.deliver(null, e);
        }
        sendEmptyMessage(MSG_NEXT);
    }
}
