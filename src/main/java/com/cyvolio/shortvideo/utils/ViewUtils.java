package com.cyvolio.shortvideo.utils;

import android.view.View;

/**
 * findViewById with the cast left to the caller's type.
 */
public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
