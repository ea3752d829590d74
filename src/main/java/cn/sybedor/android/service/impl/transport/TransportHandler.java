package cn.sybedor.android.service.impl.transport;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the requeries of a {@link TransportQueue} on the transport looper; queued duplicates of a
 * requery collapse into one.
 */
class TransportHandler extends Handler {

    private static final int MSG_QUERY = 1000;
    private static final int MSG_INNER_REQUERY = 1001;

    private final TransportQueue mQueue;

    TransportHandler(TransportQueue queue, Looper looper) {
        super(looper);
        mQueue = queue;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_QUERY:
        case MSG_INNER_REQUERY:
            removeMessages(MSG_QUERY);
            removeMessages(MSG_INNER_REQUERY);
            mQueue.doRequery();
            break;
        default:
            break;
        }
    }
}
