/*
 * Base media object that keeps layout, performer, time layout, time mapper and dresser references
 * in Java. It forwards some of these settings to a native object addressed by
 * mThisNativWrapperHandler. Duration, width and height are read from native on every call.
 * setLayout, setTimeLayout, setTimeMapper and setVolume store the value and then notify native.
 * Subclasses set a DATA_TYPE_* constant and fill mPath.
 */
package com.cyvolio.xlmediasdk.media.xmobject;

import android.util.Log;

import com.cyvolio.xlmediasdk.media.xmobject.xmdresser.XMDresser;
import com.cyvolio.xlmediasdk.media.xmobject.xmlayout.XMLayout;
import com.cyvolio.xlmediasdk.media.xmobject.xmlayout.XMTimeLayout;
import com.cyvolio.xlmediasdk.media.xmobject.xmperformer.XMPerformer;
import com.cyvolio.xlmediasdk.media.xmobject.xmtimemapper.XMTimeMapper;

public class MediaObject extends XMNative {

    /**
     * These are the type tags stored by setDataType; DATA_TYPE_UNDIFINED stays in place until a
     * subclass sets another.
     */
    public static final int DATA_TYPE_UNDIFINED = -1;
    public static final int DATA_TYPE_IMAGE = 0;
    public static final int DATA_TYPE_VIDEO = 1;
    public static final int DATA_TYPE_AUDIO = 2;
    public static final int DATA_TYPE_CAMERA = 3;
    public static final int DATA_TYPE_BATCH = 4;

    /**
     * Putting hashCode in the tag keeps log lines from different instances apart.
     */
    private final String TAG = "MediaObject"+"["+this.hashCode()+"]";

    private XMLayout mLayout;
    private XMPerformer mPerformer;
    private XMTimeLayout mTimeLayout;
    private XMTimeMapper mTimeMapper;
    private XMDresser mDresser;

    /**
     * -1 until setVolume is called.
     */
    private float mVolume = -1f;
    private int mDataType = DATA_TYPE_UNDIFINED;
    protected String mPath;
    private int mTexId;
    private int mWidth;
    private int mHeight;
    /**
     * Holds the pixel size set by setPixelSize for subclasses; getWidth and getHeight ask native
     * instead of reading these.
     */
    protected int width;
    protected int height;
    
    /**
     * Protected, so instances come from subclasses or from this package.
     */
    protected MediaObject() {
    }

    private native int native_getDuration(long mHandler);
    private native float native_getHeight(long mHandler);
    private native  void native_setVolume(long mHandler, float volume);
    private native float native_getWidth(long mHandler);


    @Override
    protected void finalize() throws Throwable {
        Log.d(TAG, "MediaObject finalize  [mThisNativWrapperHandler]=" + mThisNativWrapperHandler);
        super.finalize();
    }


    public int getDataType() {
        return mDataType;
    }

    public XMDresser getDresser() {
        return mDresser;
    }

    /**
     * Queried from native each time; nothing is cached in Java.
     */
    public int getDuration() {
        return native_getDuration(this.mThisNativWrapperHandler);
    }

    public float getHeight() {
        return native_getHeight(this.mThisNativWrapperHandler);
    }

    public XMLayout getLayout() {
        return mLayout;
    }

    public String getPath() {
        return mPath;
    }

    public XMPerformer getPerformer() {
        return mPerformer;
    }

    public XMTimeLayout getTimeLayout() {
        return mTimeLayout;
    }

    public XMTimeMapper getTimeMapper() {
        return mTimeMapper;
    }

    public float getVolume() {
        return mVolume;
    }

    public float getWidth() {
        return native_getWidth(this.mThisNativWrapperHandler);
    }
    protected native boolean native_addImage(long mHandler, String path, int duration);
    protected native boolean native_addMedia(long mHandler, String path);
    @Override
    public void release() {
        // The base release runs first, then the dresser and performer; layout, time layout and
        // mapper are not released here.
        super.release();
        if (mDresser != null) {
            mDresser.release();
        }
        if (mPerformer != null) {
            mPerformer.release();
        }

    }
    /**
     * 删除所有当前加工过的滤镜
     */
    public void resetDresser(){
        XMDresser xmDresser=getDresser();
        if(xmDresser!=null){
            xmDresser.resetAllFilter();
        }
    }
    public void setDataType(int dataType) {
        this.mDataType = dataType;
    }

    public void setDresser(XMDresser dresser) {
        this.mDresser = dresser;
    }


    public void setLayout(XMLayout layout) {
        this.mLayout = layout;
        // The layout is dereferenced for logging, so a null layout throws here before native is
        // notified.
        Log.d(TAG," layout width="+mLayout.width+" height="+mLayout.height+" x="+mLayout.centerPoint.x+" y="+mLayout.centerPoint.y);
        native_setLayout(this.mThisNativWrapperHandler);
    }

    public void setPerformer(XMPerformer performer) {
        this.mPerformer = performer;
    }

    public void setPixelSize(int width,int height){
        Log.d(TAG,"setPixelSize width="+width+" height="+height);
        this.width=width;
        this.height=height;
    }
    public void setTexture(int texId,int width,int height) {
        this.mTexId=texId;
        this.mWidth=width;
        this.mHeight=height;
    }

    public void setTimeLayout(XMTimeLayout timeLayout) {
        this.mTimeLayout = timeLayout;
        // Native is notified through native_setLayout, the same call setLayout uses.
        native_setLayout(this.mThisNativWrapperHandler);
    }

    public void setTimeMapper(XMTimeMapper mTimeMapper) {
        this.mTimeMapper = mTimeMapper;
        native_setTimeMapper(this.mThisNativWrapperHandler);
    }

    public void setVolume(float volume) {
        this.mVolume = volume;
        // getVolume returns this stored copy, not a value read from native.
        native_setVolume(this.mThisNativWrapperHandler, volume);
    }

}
