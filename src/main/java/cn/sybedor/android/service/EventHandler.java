package cn.sybedor.android.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * KscService's event thread: delivers the events the parts send (message 21000, the sender as
 * obj and the event under "KscService.INTENT") and the start actions (message 21001, the intent
 * as obj).
 */
class EventHandler extends Handler {
    static final int MSG_SEND_EVENT = 21000;
    static final int MSG_RECEIVE_ACTION = 21001;
    static final String EXTRA_INTENT = "KscService.INTENT";

    private final KscService mService;

    EventHandler(KscService service) {
        super(KscService.getLooper());
        mService = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_SEND_EVENT: {
            Intent event = msg.getData().getParcelable(EXTRA_INTENT);
            if (event != null) {
                mService.dispatchEvent((ServiceComponent) msg.obj, event);
            }
            break;
        }
        case MSG_RECEIVE_ACTION:
            mService.dispatchAction((Intent) msg.obj);
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }
}
