package cn.sybedor.android.service.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sybedor.android.log.Logger;

/**
 * Runs the authorize service's queued actions on the API looper: each wake-up (message 0) takes
 * the queued actions in id order and runs them one after the other, answering their callbacks.
 */
class AuthHandler extends Handler {

    private static final int MSG_ID_NEXT = 0;

    private final KscAuthorizeService mService;

    AuthHandler(KscAuthorizeService service, Looper looper) {
        super(looper);
        mService = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_ID_NEXT) {
            return;
        }
        Message action;
        while ((action = mService.nextAction()) != null) {
            try {
                mService.doAction(action, true);
            } catch (RuntimeException e) {
                Logger.e("KscAuthorizeService", "Dropped a bad action.", e);
            } finally {
                action.recycle();
            }
        }
    }
}
