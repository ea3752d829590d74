/*
 * Native-backed frame capturer from xlmediasdk_jni, created in the constructor. A video is loaded
 * by path or taken from an XMPlayer, capturePicture asks for a picture of the given size at
 * savePath, and the registered CallBack receives a path and a Bitmap.
 */
package com.cyvolio.xlmediasdk.media.xmformater;

import android.graphics.Bitmap;

import com.cyvolio.xlmediasdk.media.xmplayer.XMPlayer;

public class XMPicFormater {
    private long mPtr = 0;
    public interface CallBack{
        public void onCapture(String strCapPicPath,Bitmap capBitmap);
    }

    static {
        System.loadLibrary("xlmediasdk_jni");
    }

    public XMPicFormater() {
        createSelf();
    }

    private native void createSelf();

    public native boolean loadVideo(String path);

    public native boolean capturePicture(String savePath,int width,int height);

    public native void setObjectToFormater(XMPlayer player);

    public native void setCallBack(CallBack callBack);

    public native void release();

}
