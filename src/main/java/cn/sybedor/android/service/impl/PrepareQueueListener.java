package cn.sybedor.android.service.impl;

import android.database.Cursor;

import cn.sybedor.android.service.impl.transport.PrepareThread;
import cn.sybedor.android.service.impl.transport.QueueListener;

/**
 * Fills the prepare queue with the waiting transfers not yet prepared (of the signed-in
 * accounts, in running order) and starts up to MAX_PREPARE_THREAD_NUM prepare threads for them.
 */
class PrepareQueueListener implements QueueListener {

    private final KscTransportService mService;

    PrepareQueueListener(KscTransportService service) {
        mService = service;
    }

    @Override
    public Cursor query(int maxSize) {
        return TransQueries.query(mService, "state=0 AND _prepared=0", false, maxSize);
    }

    @Override
    public void onSizeChanged(int size) {
        if (size <= 0 || !mService.checkEnv()) {
            return;
        }
        int want = Math.min(size, KscTransportService.MAX_PREPARE_THREAD_NUM);
        while (mService.mPrepareThreads.getAliveCount() < want) {
            mService.mPrepareThreads.start(new PrepareThread(mService.mService, mService.mPrepareQueue));
        }
    }
}
