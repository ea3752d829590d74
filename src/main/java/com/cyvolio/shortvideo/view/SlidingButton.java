package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The switch of the recording library under the name the app's screens use.
 */
public class SlidingButton extends com.cyvolio.shortvideolib.view.SlidingButton {

    public SlidingButton(Context context) {
        super(context);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
