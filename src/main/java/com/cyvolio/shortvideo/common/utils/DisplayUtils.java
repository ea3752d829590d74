package com.cyvolio.shortvideo.common.utils;

import android.content.Context;

/**
 * dp to px for the message lists.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dp) {
        return AppUtils.dpToPx(context, dp);
    }
}
