/*
 * Java wrapper over a native formatting engine loaded from the xlmediasdk_jni library. The
 * constructor creates the native side; callers then attach a MediaObject source, an optional EGL
 * context and a listener, call init with target file, size and quality, and then start. Release
 * frees the native side and also releases the held MediaObject, so the formater owns the source
 * once it is set.
 */
package com.cyvolio.xlmediasdk.media.xmformater;

import android.opengl.EGLContext;

import com.cyvolio.xlmediasdk.media.xmobject.MediaObject;

public class MediaFormater {

    private long mPtr = 0;
    private MediaObject mediaObject;

    static {
        System.loadLibrary("xlmediasdk_jni");
    }

    public MediaFormater() {
        createSelf();
    }

    /**
     * Native release runs first; the stored source is then released and set to null, so a repeated
     * call does not release the same MediaObject again.
     */
    public void Release() {
        release();
        if (mediaObject != null) {
            mediaObject.release();
            mediaObject = null;
        }
    }


    public int setDataSource(MediaObject mediaObject) {
        // The reference is stored before the native call, so Release still frees it even when
        // _setDataSource returns a failure code.
        this.mediaObject = mediaObject;
        return _setDataSource(mediaObject);
    }

    public native void setListener(final Listener listener);
    private native void createSelf();
    protected native int _setDataSource(MediaObject mediaObject);
    public native int init(String targetFile, int targetWidth, int targetHeight, int quality);
    public native int start();

    @Deprecated
    public native int finish();
    public native int cancel();

    @Deprecated
    public int _finish() {
        return 0;
    }

    protected native int release();
    public native int getCurrentPos();
    public native int getTotalDuration();
    public native int setAudioInput(int sampleRate, int sampleBits);

    private EGLContext mEGLContext = null;

    public void setEGLContext(EGLContext context) {
        mEGLContext = context;
        _setEGLContext(context);
    }

    private native void _setEGLContext(EGLContext context);

    public native void setFrameRate(final int rate);

    public interface Listener {

        void onPreparing();

        void onProgressUpdated(int percent);

        void onFinish();

        void onCancel();
    }

}
