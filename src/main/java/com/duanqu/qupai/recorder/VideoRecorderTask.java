/*
 * Java side of a native video recorder: the constructor creates the native object, setOutPut and
 * start/stop drive it, and release frees it. Native code calls onError and onCompletion, which go
 * to the OnFeedbackListener when one is set. Two flags make start and stop alternate and let the
 * native release run once after each successful start.
 */
package com.duanqu.qupai.recorder;

import android.util.Log;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.jni.CalledByNative;

public class VideoRecorderTask extends ANativeObject {
    public static final String TAG = "RecorderTask";
    private boolean isRecording = false;
    private OnFeedbackListener _FeedbackListener;
    /**
     * Starts true, so calling release() before any successful start makes no native call.
     */
    private boolean isReleased = true;

    @CalledByNative
    public void onError(int errorType){
        if(_FeedbackListener!=null)
            _FeedbackListener.onError(errorType);
    }

    @CalledByNative
    public void onCompletion(){
        Log.d(TAG, "video recorder task callback oncompletion");
        if(_FeedbackListener!=null)
            _FeedbackListener.OnCompletion();
    }

    public VideoRecorderTask(){
        nativeInitialize();
    }

    public void setFeedbackListener(OnFeedbackListener listener){
        Log.e(TAG, "listener = " + listener);
        _FeedbackListener = listener;
    }

    public boolean setOutPut(String filename, String fmt){
        return nativeSetOutPut(filename, fmt);
    }

    /**
     * Throws if already recording. A nonzero nativeStart result returns -1 and leaves both flags
     * unchanged, so start can be retried.
     */
    public int start() {
        if(isRecording) {
            throw new RuntimeException("Task has been started!");
        }else {
            if (nativeStart() != 0) {
                return -1;
            } else {
                isRecording = true;
                isReleased = false;
            }

            return 0;
        }
    }

    public void stop() {
        // Throws unless a successful start came first, so a second stop throws.
        if(!isRecording) {
            throw new RuntimeException("Task has been stopped!");
        }

        isRecording = false;
        nativeStop();
    }

    public void release() {
        if(!isReleased) {
            isReleased = true;
            nativeRelease();
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    private native void nativeInitialize();
    private native boolean nativeSetOutPut(String filename, String fmt);
    private native int nativeStart();
    private native void nativeStop();
    private native void nativeRelease();

    public static interface OnFeedbackListener {
        public void onError(int what);
        public void OnCompletion();
    }
}
