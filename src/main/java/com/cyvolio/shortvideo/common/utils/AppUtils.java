package com.cyvolio.shortvideo.common.utils;

import android.content.Context;

/**
 * Installed-app checks and dp conversion for the dialogs and lists; the work is done by
 * {@link AppUtils3}.
 */
public class AppUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        return AppUtils3.isPackageInstalled(context, packageName);
    }

    public static int dpToPx(Context context, float dp) {
        return AppUtils3.dpToPx(context, dp);
    }
}
