package com.cyvolio.shortvideo.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The flow layout of the recording library under the name the app's screens use.
 */
public class FlowLayout extends com.cyvolio.shortvideolib.view.flowlayout.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
