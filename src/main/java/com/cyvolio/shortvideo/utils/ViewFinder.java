package com.cyvolio.shortvideo.utils;

import android.app.Activity;
import android.view.View;

/**
 * findViewById on a screen, with the cast left to the caller's type.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
