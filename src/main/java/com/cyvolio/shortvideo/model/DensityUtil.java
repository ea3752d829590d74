package com.cyvolio.shortvideo.model;

import android.content.Context;

/**
 * dp to px for the custom views.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return com.cyvolio.shortvideo.utils.DensityUtil.dpToPx(context, dp);
    }
}
