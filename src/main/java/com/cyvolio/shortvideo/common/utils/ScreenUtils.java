package com.cyvolio.shortvideo.common.utils;

import android.content.Context;

/**
 * Screen width and dp conversion; the work is done by {@link AppUtils3}.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return AppUtils3.getScreenWidth(context);
    }

    public static int dpToPx(Context context, float dp) {
        return AppUtils3.dpToPx(context, dp);
    }
}
