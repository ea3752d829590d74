package com.cyvolio.shortvideo.common.utils;

import android.content.Context;

/**
 * Screen width and dp conversion; the work is done by {@link AppUtils}.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return AppUtils.getScreenWidth(context);
    }

    public static int dpToPx(Context context, float dp) {
        return AppUtils.dpToPx(context, dp);
    }
}
