/* Stand-in for the closed Qupai video SDK (editor widgets), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A text view that shrinks its text until it fits its width. */
public class AutoScaleTextView extends TextView {
    private static final float MIN_SIZE_PX = 8f;

    public AutoScaleTextView(Context context) {
        super(context);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit(getWidth());
    }

    private void fit(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || getText() == null) {
            return;
        }
        float size = getTextSize();
        while (size > MIN_SIZE_PX && getPaint().measureText(getText().toString()) > available) {
            size -= 1f;
            getPaint().setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
