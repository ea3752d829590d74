package cn.sybedor.android.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Puts the file provider back into the idle state when a busy state has not been ended in time
 * (message 1, sent delayed by the provider when it turns busy).
 */
final class IdleHandler extends Handler {
    static final int MSG_IDLE_TIMEOUT = 1;

    private final FileProvider mProvider;

    IdleHandler(FileProvider provider, Looper looper) {
        super(looper);
        mProvider = provider;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_IDLE_TIMEOUT) {
            mProvider.stateIdle(true);
        } else {
            super.handleMessage(msg);
        }
    }
}
