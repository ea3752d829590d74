/*
 * Slides a view off the bottom on downward vertical nested scrolls and back in on upward ones.
 * hide and show share one animating flag, which stops a new animation from starting while one is
 * running. Hidden views end as GONE, and the scroll handler reads that visibility to choose the
 * next direction. A cancelled animation is undone by starting the opposite one.
 */
package com.cyvolio.shortvideo.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class ScrollAwareBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * One shared interpolator for every instance, since it holds no per-view state.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * True from the start of a hide or show animation until it ends; onNestedPreScroll ignores
     * scrolls while it is set.
     */
    private boolean animating = false;

    public ScrollAwareBehavior() {
        super();
    }

    public ScrollAwareBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Translates down by height plus bottom margin, so a view 56 px tall with a 16 px margin moves
     * 72 px and clears the edge. It is then set GONE.
     */
    private void hide(final View view) {
        ViewCompat.animate(view)
                .translationY(view.getHeight() + getBottomMargin(view))
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        animating = false;
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        // A cancelled hide plays the show animation, returning the view to its
                        // resting position.
                        show(view);
                    }
                }).start();
    }

    /**
     * Animates back to translation 0, making the view VISIBLE as the animation starts so it can be
     * seen sliding in.
     */
    private void show(final View view) {
        ViewCompat.animate(view)
                .translationY(0)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        view.setVisibility(View.VISIBLE);
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        // A cancelled show plays the hide animation instead.
                        hide(view);
                    }
                }).start();
    }

    /**
     * Layout params without margins count as a margin of 0.
     */
    private int getBottomMargin(View v) {
        int bottomMargin = 0;
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            bottomMargin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return bottomMargin;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
            View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are accepted, so pre-scroll callbacks arrive only for
        // those.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        // 过滤水平滚动
        if (Math.abs(dx) > Math.abs(dy)) {
            return;
        }

        // A zero-delta pre-scroll neither hides nor shows the view.
        if (dy > 0 && !animating && child.getVisibility() == View.VISIBLE) {
            // Scrolled down while the view is visible -> hide the view
            hide(child);
        } else if (dy < 0 && !animating && child.getVisibility() == View.GONE) {
            // Scrolled up while the view is hidden -> show the view
            show(child);
        }
    }
}
