/*
 * A TextView that reports itself as never focused or focusable and ignores long clicks.
 * onTouchEvent still runs the TextView handling. It then returns touchConsumed, reset to false
 * before each event, while consumeTouches is true, and the superclass result otherwise.
 */
package com.cyvolio.shortvideo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixTouchConsume extends TextView {
    private boolean touchConsumed;
    private boolean consumeTouches = true;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean hasFocus() {
        return false;
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

    @Override
    public boolean performLongClick() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchConsumed = false;
        boolean superResult = super.onTouchEvent(event);

        return consumeTouches ? touchConsumed : superResult;
    }
}
