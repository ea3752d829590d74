package cn.sybedor.android.service.impl.transport;

import cn.sybedor.android.callback.ProgressListener;
import cn.sybedor.android.provider.TransItem;
import cn.sybedor.android.service.impl.KscTransportService;

/**
 * The progress of an execute thread's transfer: keeps the item's size done and speed (over the
 * speed meter shared by the execute threads), and at most once a second stores them and tells
 * the listeners of the transfer's progress.
 */
class ProgressCallback implements ProgressListener {

    private static final long MIN_REPORT_INTERVAL = 1000;

    private final ExecuteThread mThread;
    private final TransItem mItem;
    private long mLast = -1;
    private long mLastReport;

    ProgressCallback(ExecuteThread thread, TransItem item) {
        mThread = thread;
        mItem = item;
    }

    @Override
    public void onProgress(long current, long total) {
        if (mLast >= 0 && current > mLast) {
            ExecuteThread.mSpeeder.add(current - mLast);
        }
        mLast = current;
        mItem.setLong("cur_size", current);
        if (total > 0) {
            mItem.setLong("total_size", total);
        }
        long now = System.currentTimeMillis();
        if (now - mLastReport >= MIN_REPORT_INTERVAL || current == total) {
            mLastReport = now;
            mItem.setLong("speed", ExecuteThread.mSpeeder.getSpeed());
            mThread.commitChange();
            KscTransportService.sendTransDateEvent(mThread.mService, mThread.mTransportService, mItem);
        }
    }
}
