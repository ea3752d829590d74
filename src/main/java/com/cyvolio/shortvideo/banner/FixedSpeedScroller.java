/*
 * A Scroller that ignores the duration each caller asks for and uses its own mDuration for every
 * startScroll. Page changes therefore animate over one fixed time. OperationAd sets this time to
 * 1000 ms when it installs the scroller into its ViewPager.
 */
package com.cyvolio.shortvideo.banner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

class FixedSpeedScroller extends Scroller {
    final OperationAd operationAd;
    /**
     * Used by both startScroll overloads. It defaults to 500 ms unless setDuration changes it.
     */
    private int mDuration = 500;

    public FixedSpeedScroller(OperationAd operationAd, Context context) {
        super(context);
        this.operationAd = operationAd;
    }

    public FixedSpeedScroller(OperationAd operationAd, Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.operationAd = operationAd;
    }


    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    /**
     * Takes effect from the next startScroll. A scroll already running keeps the duration it
     * started with.
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }
}
