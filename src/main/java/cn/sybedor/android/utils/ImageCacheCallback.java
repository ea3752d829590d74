/*
 * Receives an AIDL Result and posts a DoneResultTask to the host's Handler, so handling runs on
 * that handler's thread.
 */
package cn.sybedor.android.utils;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

class ImageCacheCallback extends ICallback.Stub {

    ImageCacheHost host;

    @Override
    public void done(Result result) {
        host.getHandler().post(new DoneResultTask(this, result));
    }
}
