/*
 * A SeekBar that says it is never inside a scrolling container, so a touch down starts dragging
 * the thumb at once instead of waiting to tell a tap from a scroll.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ScrollSeekBar extends SeekBar {

    public ScrollSeekBar(Context context) {
        super(context);
    }

    public ScrollSeekBar(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public boolean isInScrollingContainer() {

        // true = has a scrollingcontainer, false = no scrollingcontainer
        return false;
    }
}
