/* Stand-in for the closed Qupai video SDK (editor widgets), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/** An editable caption that shrinks its text until it fits its width. */
public class AutoScaleEditText extends EditText {
    private static final float MIN_SIZE_PX = 8f;

    public AutoScaleEditText(Context context) {
        super(context);
    }

    public AutoScaleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || text == null) {
            return;
        }
        float size = getTextSize();
        while (size > MIN_SIZE_PX && getPaint().measureText(text.toString()) > available) {
            size -= 1f;
            getPaint().setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
