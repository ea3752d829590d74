package cn.sybedor.android.service.impl.fileinfo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.sybedor.android.service.KscService;

import java.util.PriorityQueue;

/**
 * Runs the sync tasks of the synced account one by one on the sync looper, highest priority
 * first. Tasks of another account are dropped; stopAll cancels the running one and drops the
 * queued ones.
 */
class SyncHandler extends Handler {
    private static final int MSG_NEXT = 1;

    private final KscService mService;
    private final PriorityQueue<SyncTask> mQueue = new PriorityQueue<SyncTask>();
    private SyncTask mRunning;
    private String mAccount;

    SyncHandler(Looper looper, KscService service) {
        super(looper);
        mService = service;
    }

    synchronized void setAccount(String account) {
        if (!TextUtils.equals(mAccount, account)) {
            stopAll();
        }
        mAccount = account;
    }

    synchronized void addTask(SyncTask task) {
        if (!TextUtils.equals(task.account, mAccount)) {
            return;
        }
        mQueue.add(task);
        sendEmptyMessage(MSG_NEXT);
    }

    /** Runs a task before the queued ones, dropping them first when clear is set. */
    synchronized void runTask(SyncTask task, boolean clear) {
        if (clear) {
            mQueue.clear();
        }
        mQueue.add(task);
        sendMessageAtFrontOfQueue(obtainMessage(MSG_NEXT));
    }

    synchronized void stopAll() {
        mQueue.clear();
        if (mRunning != null) {
            mRunning.cancel();
        }
    }

    synchronized boolean isBusy() {
        return mRunning != null || !mQueue.isEmpty();
    }

    @Override
    public void handleMessage(Message msg) {
        SyncTask task;
        synchronized (this) {
            if (mRunning != null) {
                return;
            }
            task = mQueue.poll();
            mRunning = task;
        }
        if (task == null) {
            return;
        }
        try {
            task.run();
        } finally {
            synchronized (this) {
                mRunning = null;
                if (!mQueue.isEmpty()) {
                    sendEmptyMessage(MSG_NEXT);
                } else {
                    mService.sendEmptyEvent(mService, "KscService.TRY_STOP");
                }
            }
        }
    }
}
