/*
 * Thin Java handle over native recorder state from xlmediasdk_jni: created in the constructor,
 * given a MediaObject source, queried for video texture handles by index, then released.
 */
package com.cyvolio.xlmediasdk.media.xmgenerator;

import com.cyvolio.xlmediasdk.media.xmobject.MediaObject;

public class XMMediaRecorder {

    private long mPtr = 0;

    static {
        System.loadLibrary("xlmediasdk_jni");

    }


    public XMMediaRecorder() {
        createSelf();
    }

    private native void createSelf();

    public native void setDataSource(MediaObject mediaObject);

    public native int getVideoTexture(int index);

    public native void release();
}
