package cn.sybedor.android.service.impl;

import android.os.RemoteException;

import cn.sybedor.android.callback.ProgressListener;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.aidl.IProgressListener;

/**
 * Hands the progress of a file action on to the caller's listener (which may be in another
 * process); a listener that has gone away is dropped.
 */
class ProgressForwarder implements ProgressListener {
    private final KscFileOperService mService;
    private volatile IProgressListener mListener;

    ProgressForwarder(KscFileOperService service, IProgressListener listener) {
        mService = service;
        mListener = listener;
    }

    @Override
    public void onProgress(long current, long total) {
        IProgressListener l = mListener;
        if (l == null) {
            return;
        }
        try {
            l.onProgress(current, total);
        } catch (RemoteException e) {
            Logger.w("ProgressForwarder", "Progress listener gone", e);
            mListener = null;
        }
    }
}
