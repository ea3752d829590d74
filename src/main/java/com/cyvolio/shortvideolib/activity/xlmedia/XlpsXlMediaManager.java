/*
 * Startup hook for the media SDK: logs the SDK version, then runs a file check with the given
 * context.
 */
package com.cyvolio.shortvideolib.activity.xlmedia;

import android.content.Context;
import android.util.Log;

import com.cyvolio.xlmediasdk.SdkVersion;

public class XlpsXlMediaManager {
    private static final String TAG = XlpsXlMediaManager.class.getSimpleName();

    public static void init(Context context) {
        Log.i(TAG, "init xlmediasdk sdk_version=" + SdkVersion.VERSION);
        // Runs after the log call, so the version is recorded even if this check throws.
        XlpsXMFileUtil.checkFile(context);
    }
}
