/*
 * Scroll behavior whose c override remembers the first dependency as the app bar. It then sets the
 * child's bottom padding to the app bar's scroll offset, requesting layout only when the padding
 * changes.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scroll behavior for scrollable view below an {@link AppBarLayout}.
 */
public class AppBarScrollBehavior extends AppBarLayout.ScrollingViewBehavior {
    private AppBarLayout appBarLayout;

    public AppBarScrollBehavior() {
        super();
    }

    public AppBarScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getScrollOffset(AppBarLayout appBar) {
        // Total scroll range plus the bar's top. For example, a range of 150 px with top at -50
        // gives 100 px.
        return appBar.getTotalScrollRange() + appBar.getTop();
    }

    @Override
    public boolean c(CoordinatorLayout parent, View child, View dependency) {
        // Only the first dependency passed in is cast and kept; later calls reuse it.
        if (appBarLayout == null) {
            appBarLayout = (AppBarLayout) dependency;
        }
        boolean b = super.c(parent, child, dependency);

        int offset = getScrollOffset(appBarLayout);
        boolean bb = (offset != child.getPaddingBottom());
        if (bb) {
            /* sync padding-bottom with the app bar's scroll offset */
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(),
                    child.getPaddingRight(), offset);
            child.requestLayout();
        }

        // Reports a change when the padding was updated here or the superclass call returned true.
        return bb || b;
    }
}
