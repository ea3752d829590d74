/*
 * Java handle for a native playback scheduler in xlmediasdk_jni. The constructor calls createSelf,
 * and every other operation is a native method, from wiring in a ResourcesManager, save settings,
 * callback and player implementation to start, pause, seek and release. The int results come
 * straight from native code. The nativeDo methods match PlayCore.doPlayImpl's signatures with
 * out-parameter arrays.
 */
package com.cyvolio.xlmediasdk.media.player;

import com.cyvolio.xlmediasdk.media.manager.ResourcesManager;

public class Scheduler {
    static {
        System.loadLibrary("xlmediasdk_jni");
    }

    private long mPtr = 0;
    private static final String TAG = "MediaPlayer_jni";

    public interface CallBack{
        void onPrepareAsync();
        void onPause();
        void onResume();
        void onSeek(long ms);
        void onComplete();
        void onCancel();
    }

    public Scheduler() {
        // The static block has already loaded the library when this native call runs.
        createSelf();
    }

    private native void createSelf();

    public native int setResourcesManager(ResourcesManager resourcesManager);

    public native void setEnableSave(boolean bEnable);

    public native void setSavePath(String path);

    public native void setCoreCallBack(CallBack callBack);

    public native void setCurrentPlayerImpl(XMPlayerImpl xmPlayerImpl);

    public native int start();

    public native int prepareAsync();

    public native int stop();

    public native int pause();
    
    public native int resume();

    public native int render();

    public native int release();
    
    public native int seekTo(int pos);

    public native int getCurrentPosition();

    public native int getDuration();


    public native boolean nativeDoCreate();
    public native void nativeDoDestroy();
    public native boolean nativeDoAudio(byte[] buf, int[] formats, int bufSize, long[] timeMs);
    public native boolean nativeDoDraw(int[] resolution, long[] timeMs);

}
