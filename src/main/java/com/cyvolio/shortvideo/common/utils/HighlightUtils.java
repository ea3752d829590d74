package com.cyvolio.shortvideo.common.utils;

import android.widget.TextView;

/**
 * Shows a text with the search keyword in the given colour; the work is done by {@link AppUtils}.
 */
public class HighlightUtils {

    public static void highlightText(TextView view, String text, String keyword, int color) {
        AppUtils.highlightText(view, text, keyword, color);
    }
}
