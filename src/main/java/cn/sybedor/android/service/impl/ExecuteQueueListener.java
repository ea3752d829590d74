package cn.sybedor.android.service.impl;

import android.database.Cursor;

import cn.sybedor.android.service.impl.transport.ExecuteThread;
import cn.sybedor.android.service.impl.transport.QueueListener;

/**
 * Fills the execute queue with the prepared files waiting to be transferred (of the signed-in
 * accounts, in running order; without Wi-Fi only those allowed on any network) and starts up to
 * MAX_EXECUTE_THREAD_NUM execute threads for them.
 */
class ExecuteQueueListener implements QueueListener {

    private final KscTransportService mService;

    ExecuteQueueListener(KscTransportService service) {
        mService = service;
    }

    @Override
    public Cursor query(int maxSize) {
        return TransQueries.query(mService, "state=0 AND _prepared=1 AND file_type=0", true, maxSize);
    }

    @Override
    public void onSizeChanged(int size) {
        if (size <= 0 || !mService.checkEnv()) {
            return;
        }
        int want = Math.min(size, KscTransportService.MAX_EXECUTE_THREAD_NUM);
        while (mService.mExecuteThreads.getAliveCount() < want) {
            mService.mExecuteThreads.start(new ExecuteThread(mService.mService, mService.mExecuteQueue));
        }
    }
}
