/*
 * Turns pending EGL errors into an exception after a call.
 */
package com.cyvolio.shortvideolib.frame.gl;

import android.opengl.EGL14;
import android.util.Log;

public class GLUtil {
    //EGL错误检测方法
    public static void checkEglError(String msg) {
        boolean failed = false;
        int error;
        // Each pending error is logged in hex until EGL_SUCCESS, then a single exception follows.
        while ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            Log.e("TAG", msg + ": EGL error: 0x" + Integer.toHexString(error));
            failed = true;
        }
        if (failed) {
            throw new RuntimeException("EGL error encountered (see log)");
        }
    }
}
