/*
 * Opens the system app-details settings screen for the calling package, choosing a launch flag by
 * API level and swallowing any failure.
 */
package com.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class XunleiUtil {

    /**
     * 跳转到系统的详情页面
     */
    public static void   startSelfDetailsSettings(Context context){
        try {
            Uri packageURI = Uri.parse("package:" + context.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            // Both constants share the same flag value; the newer name is used from API 21 on.
            if (Build.VERSION.SDK_INT >= 21) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }else {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }

            context.startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
