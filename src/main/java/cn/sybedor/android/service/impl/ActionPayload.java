package cn.sybedor.android.service.impl;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IProgressListener;

/**
 * What a queued file action carries besides its data: the caller's callback, its progress
 * listener and what to do when the action is interrupted.
 */
class ActionPayload {
    final KscFileOperService mService;
    ICallback mCallback;
    IProgressListener mProgressListener;
    InterruptHandler mInterruptedHandler;

    ActionPayload(KscFileOperService service) {
        mService = service;
    }
}
