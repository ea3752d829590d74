/*
 * Wraps android.util.Log so that nothing is written unless SdkConfig.DEBUG was true when this
 * class was loaded. The d, e, v and w methods also skip null or empty messages, while i passes any
 * message through.
 */
package com.cyvolio.shortvideolib.utils;

import android.text.TextUtils;
import android.util.Log;

import com.cyvolio.shortvideolib.SdkConfig;

public class DebugLog {

    /**
     * Copied once when the class is initialised, so later changes to SdkConfig.DEBUG have no
     * effect here.
     */
    private static final boolean DEBUG = SdkConfig.DEBUG;

    public static void d(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }

}
