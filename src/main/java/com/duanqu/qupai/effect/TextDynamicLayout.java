package com.duanqu.qupai.effect;

import android.graphics.Typeface;
import android.widget.TextView;

/** The caption of an animated sticker: shown, not typed into. */
class TextDynamicLayout extends TextLayout {

    TextDynamicLayout(TextView textView, Typeface typeface, int defaultColor, int textColor, int defaultStrokeColor,
                      int textStrokeColor, float strokeWidth, float angle, float textSize, boolean textOnly) {
        super(textView, typeface, defaultColor, textColor, defaultStrokeColor, textStrokeColor, strokeWidth, angle,
                textSize);
        textView.setFocusable(false);
    }
}
