/*
 * Serves as the base for objects backed by a native instance in the xlmediasdk_jni library, which
 * is loaded when the class is initialized. Static methods start up, shut down and query the native
 * module as a whole. Each instance keeps a native handle in mThisNativWrapperHandler, and release
 * frees it under lock. finalize calls release as a last resort.
 */
package com.cyvolio.xlmediasdk.media.xmobject;

public class XMNative {
static {
    System.loadLibrary("xlmediasdk_jni");
}
private static native void native_module_init(String logPath);
private static native void native_module_destroy();
private static native String native_getVersion();

public static void module_init(String logPath) {
    native_module_init(logPath);
}
public static void module_destroy() {
    native_module_destroy();
}
public static String getSDKVersion() {
    return native_getVersion();
}

/**
 * A value of 0 means no native instance is held, and release checks this before freeing.
 */
protected long mThisNativWrapperHandler = 0;
protected Object lock = new Object();
public XMNative() {
    mThisNativWrapperHandler = 0;
}
protected native void native_createInstance();
protected native void native_release();
protected native void native_setLayout(long theLayoutHandler);
protected native void native_setTimeMapper(long theTimeLayoutHandler);

@Override
protected void finalize() throws Throwable {
    try{
        release();
    }
    finally{
        super.finalize();
    }
}

/**
 * Frees the handle only when it is nonzero and then sets it to 0, so repeated calls, including the
 * one from finalize, do nothing further.
 */
public void release(){
    synchronized (lock) {
        if(mThisNativWrapperHandler!=0){
            native_release();
            mThisNativWrapperHandler = 0;
        }
    }
}
}
