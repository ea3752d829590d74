package cn.sybedor.android.service.impl;

import android.net.Uri;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

/**
 * Hands a loaded portrait on to a caller's callback: the result holds the portrait's Uri and,
 * under "url", its address.
 */
class PortraitCallbackAdapter implements PortraitCallback {
    private final KscAccountService mService;
    private final ICallback mCallback;

    PortraitCallbackAdapter(KscAccountService service, ICallback cb) {
        mService = service;
        mCallback = cb;
    }

    @Override
    public void onPortraitLoaded(String url, Uri portrait) {
        Result result = new Result();
        result.setParcelableResult(portrait);
        result.getBundle().putString("url", url);
        mService.callback(result, mCallback);
    }

    @Override
    public void onPortraitFailed(String url, Throwable error) {
        Result result = new Result();
        result.setError(error);
        result.getBundle().putString("url", url);
        mService.callback(result, mCallback);
    }
}
