package cn.sybedor.android.utils;

import cn.sybedor.android.service.aidl.Result;

/**
 * Hands a callback's result to its host, on the host's handler thread.
 */
class DoneResultTask implements Runnable {
    private final ImageCacheCallback mCallback;
    private final Result mResult;

    DoneResultTask(ImageCacheCallback callback, Result result) {
        mCallback = callback;
        mResult = result;
    }

    @Override
    public void run() {
        mCallback.host.onCacheResult(mResult);
    }
}
