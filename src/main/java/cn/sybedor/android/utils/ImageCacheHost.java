package cn.sybedor.android.utils;

import android.os.Handler;

import cn.sybedor.android.service.aidl.Result;

/**
 * The owner of an ImageCacheCallback: takes the service's answer on its own handler's thread.
 */
interface ImageCacheHost {
    Handler getHandler();

    void onCacheResult(Result result);
}
