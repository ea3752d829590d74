package cn.sybedor.android.service.impl;

import android.os.Bundle;
import android.os.RemoteException;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

import java.io.File;

/**
 * One request for a thumbnail: the account, the file (its path and sha1), the size wanted, the
 * caller's extras and callback, and its priority level (UI first). Delivers the path of the
 * thumbnail (under "IFileInfoService.PATH" and as the string result) or the error.
 */
class ThumbLoadTask {
    private static final String LOG_TAG = "ThumbLoadTask";

    final ThumbHandler mHandler;
    final KscService mService;
    final String account;
    final String name;
    final String hash;
    final int width;
    final int height;
    final Bundle extra;
    final ICallback callback;
    final int level;
    /** Whether the delivered file is the original file rather than a thumbnail. */
    boolean isOriginal;

    ThumbLoadTask(ThumbHandler handler, KscService service, String account, String name, String hash,
            int width, int height, Bundle extra, ICallback callback, int level) {
        mHandler = handler;
        mService = service;
        this.account = account;
        this.name = name;
        this.hash = hash;
        this.width = width;
        this.height = height;
        this.extra = extra;
        this.callback = callback;
        this.level = level;
    }

    /** The key the thumbnail is cached under: the file's sha1. */
    String getKey() {
        return hash;
    }

    /** Downloads the thumbnail and puts it into the cache; returns its path. */
    String load(KscThumbService thumbs) throws Exception {
        KscAccountService as = (KscAccountService) mService.getSubService("account");
        SybedorApi api = as == null ? null : as.getUnexpiredApi(account);
        if (api == null) {
            throw new cn.sybedor.android.sdk.exception.KscException(500001, "Account not login: " + account);
        }
        int w = width > 0 ? width : thumbs.getDefaultThumbWidth();
        int h = height > 0 ? height : thumbs.getDefaultThumbHeight();
        File tmp = File.createTempFile("thumb", ".tmp", mService.getCacheDir());
        try {
            api.downloadThumb(name, w, h, tmp);
            File cached = thumbs.moveInCache(getKey(), w, h, tmp, level != KscThumbService.LEVEL_UI);
            return cached == null ? null : cached.getAbsolutePath();
        } finally {
            tmp.delete();
        }
    }

    void deliver(String path, Throwable error) {
        if (callback == null) {
            return;
        }
        Result result = new Result(account);
        if (extra != null) {
            result.getBundle().putAll(extra);
        }
        if (error != null) {
            result.setError(error);
        } else {
            result.setStringResult(path);
            result.getBundle().putString("IFileInfoService.PATH", path);
            result.getBundle().putBoolean("original", isOriginal);
        }
        try {
            callback.done(result);
        } catch (RemoteException e) {
            Logger.d(LOG_TAG, "Thumbnail callback gone", e);
        }
    }
}
