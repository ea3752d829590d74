/*
 * Loads the app_secret native library when the class initializes and caches the app id and secret
 * key that it returns in static fields. A null or empty native result is not cached, so the next
 * call asks the native code again.
 */
package com.cyvolio.shortvideo.common.http;

import android.content.Context;
import android.text.TextUtils;

public class AppSecret {

    static {
        System.loadLibrary("app_secret");
    }

    private static String appId = null;
    private static String secretKey = null;

    public static String getAppId(Context context) {
        if (TextUtils.isEmpty(appId)) {
            appId = nativeGetAppId(context);
        }
        return appId;
    }

    public static String getSecretKey(Context context) {
        if (TextUtils.isEmpty(secretKey)) {
            secretKey = nativeGetSecretKey(context);
        }
        return secretKey;
    }

    public native static String nativeGetAppId(Object context);

    public native static String nativeGetSecretKey(Object context);

}
