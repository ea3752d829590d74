package cn.sybedor.android.service.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the queued file actions one after another on the API thread (message 0: run the next).
 */
class ApiHandler extends Handler {
    static final int MSG_ID_NEXT = 0;

    private final KscFileOperService mService;

    ApiHandler(KscFileOperService service, Looper looper) {
        super(looper);
        mService = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_ID_NEXT) {
            super.handleMessage(msg);
            return;
        }
        Message action = mService.nextAction();
        if (action != null) {
            mService.doAction(action, false);
            action.recycle();
            removeMessages(MSG_ID_NEXT);
            sendEmptyMessage(MSG_ID_NEXT);
        }
    }
}
