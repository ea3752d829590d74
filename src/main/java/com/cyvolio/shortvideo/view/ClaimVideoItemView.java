/*
 * A FrameLayout that lays out and draws its children as FrameLayout does, and also holds an
 * integer position that callers set through setPosition.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClaimVideoItemView extends FrameLayout {

    private int position = 0;

    public ClaimVideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClaimVideoItemView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
