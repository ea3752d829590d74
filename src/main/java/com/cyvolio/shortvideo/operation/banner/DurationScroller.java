/*
 * Makes every page animation last the duration given to the constructor: both startScroll
 * overloads ignore any duration the caller passes, and the 800 default is overwritten at
 * construction.
 */
package com.cyvolio.shortvideo.operation.banner;

import android.content.Context;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

    private int duration = 800;

    public DurationScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

}
