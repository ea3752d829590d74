/*
 * Wraps a native media player. The constructor creates the native side, setDataSource hands a
 * MediaObject to it, and playback control, duration, position, rendering and state all go through
 * native calls. The static block loads the xlmediasdk_jni library when the class initializes,
 * before any native method runs. Status reports reach Java through the CallBack passed to
 * setStatusCallBack, and setEGLContext records the EGL context current on the calling thread.
 */
package com.cyvolio.xlmediasdk.media.xmplayer;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.util.Log;

import com.cyvolio.xlmediasdk.media.xmobject.MediaObject;

public  class XMPlayer {
    private static final String TAG = "MediaPlayer_jni";
    private long mPtr = 0;
    EGLContext mEGLContext = null;


    //播放器接口--播放控制相关
    public static interface XMPlayerController {
        void start();
        void pause();
        void resume();

        void seekTo(int timeMs , int mode);//mode:调整算法类型

        boolean isPlaying();

        int getDuration();
        int getCurrentPosition();

        //设置是否重复播放
        public void setRepeatPlay(boolean bRepeat);
    };



    //监听者--播放状态相关
    public interface OnListener
    {
        void    onProgressUpdated(XMPlayer mediaPlayer, int nProgress) ;//播放进度改变
        void    onPrepared(XMPlayer mediaPlayer) ; //可以播放
        void    onCompletion(XMPlayer mediaPlayer) ; //播放完成
        boolean onError(XMPlayer mediaPlayer, int nType, int nErrorCode) ;
        void    onVideoSizeChanged(XMPlayer mediaPlayer, int nWidth, int nHeight) ;
        void    onSeekComplete(XMPlayer mediaPlayer) ; //seek完成时回调
    }
    //媒体播放状态
    public static enum State
    {
        XMPlayerState_Idle,
        XMPlayerState_Initialized,
        XMPlayerState_AsyncPreparing,
        XMPlayerState_Prepared,
        XMPlayerState_Started,
        XMPlayerState_Paused,
        XMPlayerState_Completed,
        XMPlayerState_Stopped,
        XMPlayerState_Error,
        XMPlayerState_Ended,
    }


    /**
     * Keeps a Java reference to the object last passed to setDataSource, alongside the copy handed
     * to native code.
     */
    private MediaObject dataSource;


    private native void createSelf();

    public XMPlayer(){
        createSelf();
        Log.d(TAG, "XMPlayer new");
    }

    protected native int _setDataSource(MediaObject dataSource);
    public native void setStatusCallBack(CallBack callBack);

    public void setDataSource(MediaObject dataSource){
        this.dataSource = dataSource;
        _setDataSource(dataSource);
    };
    public native int prepareAsync();
    public native int start();
    public native int resume();
    public native int pause();
    public native int stop();
    public native int release();
    public native int seekTo(int msec, int optimization);

    public EGLContext getEGLContext() {
        return mEGLContext;
    }

    public void setEGLContext() {
        // Call this on a thread with a current EGL context; otherwise eglGetCurrentContext returns
        // EGL14.EGL_NO_CONTEXT, and that is what gets stored.
        mEGLContext = EGL14.eglGetCurrentContext();
    }

    public native int getDuration();
    public native int getCurrentPosition();
    public native int render();
    /**Player state interface EXTRA*/
    public native int getState();

    //播放回调
    public static interface CallBack {
         /**
         * 回调播放视频的进度
         * @param progress
         */
        void onProgressUpdated(int progress);

        void onComplete();

        /**
         * play 回调java
         */
        void onSeek(long startpoint);

        /**
         * 通知底层，可以播放了
         */
        void onPrepareAsync();

        void onResume();

        void onPause();

        void onCancel();
    }

    static {
        // Runs once when the class loads. Every native method here needs the library, and loading
        // throws UnsatisfiedLinkError if it is absent.
        System.loadLibrary("xlmediasdk_jni");
    }
}
