/*
 * A FrameLayout with no behaviour of its own, whose constructors forward to FrameLayout's so it
 * can be built in code or inflated from XML.
 */
package com.common.countdown.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class XunleiLoadingView extends FrameLayout {

    public XunleiLoadingView(Context context) {
        super(context);
    }

    public XunleiLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XunleiLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
