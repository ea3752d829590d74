package com.duanqu.qupai.effect;

import android.graphics.Typeface;
import android.widget.TextView;

/** An editable caption: it takes the keyboard while being edited and gives it up when done. */
class EditableTextDynamicLayout extends TextLayout {

    EditableTextDynamicLayout(TextView textView, Typeface typeface, int defaultColor, int textColor, int defaultStrokeColor,
                       int textStrokeColor, float strokeWidth, float angle, float textSize, boolean textOnly) {
        super(textView, typeface, defaultColor, textColor, defaultStrokeColor, textStrokeColor, strokeWidth, angle,
                textSize);
    }

    @Override
    public void setEditCompleted(boolean completed) {
        super.setEditCompleted(completed);
        textView.setFocusable(!completed);
        textView.setFocusableInTouchMode(!completed);
        if (completed) {
            textView.clearFocus();
        }
    }
}
