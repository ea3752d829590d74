/*
 * Loading indicator for the bottom of a list; it matches its base loading view except that every
 * constructor swaps in the bottom-more icon.
 */
package com.cyvolio.shortvideolib.activity.music.views;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.view.BufferLoadingView;

/**
 * Description: 底部更多加载view
 */

public class BottomLoadingView extends BufferLoadingView {
    public BottomLoadingView(Context context) {
        super(context);
        // Set after the superclass constructor, so this icon replaces any image the base class or
        // the XML attributes assigned.
        super.setImageResource(R.drawable.xlps_icon_bottom_more);
    }

    public BottomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setImageResource(R.drawable.xlps_icon_bottom_more);
    }

    public BottomLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setImageResource(R.drawable.xlps_icon_bottom_more);
    }
}
