/*
 * Adds bottom padding to a scrolling view placed under an AppBarLayout. The padding tracks how far
 * the app bar can still collapse. Each time the dependency moves, the stock positioning runs
 * first, then the padding is set again if it differs.
 */
package com.cyvolio.shortvideo.view.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class AppBarScrollBehavior extends AppBarLayout.ScrollingViewBehavior {

    /**
     * Cached on the first onDependentViewChanged call and reused afterwards.
     */
    private AppBarLayout appBarLayout;

    public AppBarScrollBehavior() {
        super();
    }

    public AppBarScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Remaining collapse distance: with a total scroll range of 200 and top 0 (expanded) it gives
     * 200; fully collapsed, top is -200 and it gives 0.
     */
    private int getScrollOffset(AppBarLayout appBarLayout) {
        return appBarLayout.getTotalScrollRange() + appBarLayout.getTop();
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (appBarLayout == null) {
            appBarLayout = (AppBarLayout) dependency;
        }
        // Lets the parent class place the child before padding is adjusted.
        boolean result = super.onDependentViewChanged(parent, child, dependency);
        int scrollOffset = getScrollOffset(appBarLayout);
        // Comparing against the current padding avoids an extra layout pass when nothing moved.
        boolean changed = scrollOffset != child.getPaddingBottom();
        if (changed) {
            child.setPadding(
                    child.getPaddingLeft(),
                    child.getPaddingTop(),
                    child.getPaddingRight(),
                    scrollOffset);
            child.requestLayout();
        }

        // Reports a change if either the padding or the parent class's positioning changed the
        // child.
        return changed || result;
    }
}
