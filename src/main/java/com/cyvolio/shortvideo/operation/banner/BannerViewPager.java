/*
 * Extends ViewPager with a switch for user swiping, a stricter horizontal-drag intercept and
 * reflective access to ViewPager's private state. When a delegate is set, ViewPager does not
 * handle the finger lift. Instead the fling velocity is read from private fields and passed to
 * AutoPlayDelegate.onSwipeEnd, which picks the page and moves to it through
 * setBannerCurrentItemInternal. setScrollDuration swaps in a DurationScroller so that each page
 * change animates for a fixed time.
 */
package com.cyvolio.shortvideo.operation.banner;

import android.content.Context;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BannerViewPager extends ViewPager {

    private float lastTouchX;
    private float lastTouchY;
    private int touchSlop;
    private AutoPlayDelegate autoPlayDelegate;
    private boolean allowUserScroll = true;

    public BannerViewPager(Context context) {
        super(context);
        init(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    /**
     * Reads ViewPager's private velocity tracker, active pointer id and maximum velocity by
     * reflection. It returns the x velocity in pixels per second, capped at that maximum, and
     * returns 0 if any step fails, including a null tracker.
     */
    private float getXVelocity() {
        float velocity = 0;
        try {
            Field velocityTrackerField = ViewPager.class.getDeclaredField("mVelocityTracker");
            velocityTrackerField.setAccessible(true);
            VelocityTracker mVelocityTracker = (VelocityTracker) velocityTrackerField.get(this);

            Field activePointerIdField = ViewPager.class.getDeclaredField("mActivePointerId");
            activePointerIdField.setAccessible(true);

            Field maxVelocityField = ViewPager.class.getDeclaredField("mMaximumVelocity");
            maxVelocityField.setAccessible(true);
            int maxVelocity = maxVelocityField.getInt(this);

            mVelocityTracker.computeCurrentVelocity(1000, maxVelocity);
            velocity = VelocityTrackerCompat.getXVelocity(mVelocityTracker, activePointerIdField.getInt(this));
        } catch (Exception e) {
        }
        return velocity;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (allowUserScroll) {
            boolean result;
            float y = ev.getRawY();
            float x = ev.getRawX();
            // super runs first so that ViewPager keeps tracking the gesture, even when the code
            // below overrides its answer.
            result = super.onInterceptTouchEvent(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = y;
                    lastTouchX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float yDifference = Math.abs(y - lastTouchY);
                    float xDifference = Math.abs(x - lastTouchX);
                    // Takes the gesture once the finger has moved farther than the slop
                    // horizontally, and farther horizontally than vertically, measured in raw
                    // screen coordinates from the down point; e.g. with a slop of 16, a move of 20
                    // px across and 5 px down is intercepted.
                    if (xDifference > touchSlop && xDifference > yDifference) {
                        return true;
                    }
            }
            return result;
        } else {
            // With user scrolling off, no event is intercepted, so child views, including the
            // item click listeners, still receive touches.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (allowUserScroll) {
            // On lift or cancel with a delegate set, ViewPager's own settling is skipped and the
            // delegate chooses the page; result stays false.
            if (autoPlayDelegate != null && (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP)) {
                autoPlayDelegate.onSwipeEnd(getXVelocity());
            } else {
                result = super.onTouchEvent(ev);
            }
        }
        return result;
    }

    public void setAutoPlayDelegate(AutoPlayDelegate delegate) {
        this.autoPlayDelegate = delegate;
    }

    public void setBannerCurrentItemInternal(int position) {
        try {
            // Calls ViewPager's private setCurrentItemInternal(item, smoothScroll, always) with
            // both flags true. The pager therefore animates even when position is already current,
            // which lets a drag settle back onto its own page. Failures are ignored and the page
            // stays where it is.
            Method method = ViewPager.class.getDeclaredMethod("setCurrentItemInternal", int.class, boolean.class, boolean.class);
            method.setAccessible(true);
            method.invoke(this, position, true, true);
            ViewCompat.postInvalidateOnAnimation(this);
        } catch (Exception e) {
        }
    }

    public void setIsAllowUserScroll(boolean allow) {
        this.allowUserScroll = allow;
    }

    public void setScrollDuration(int duration) {
        try {
            // Replaces ViewPager's private scroller; if the field cannot be set, the stack trace
            // is printed and the default timing stays.
            Field scrollerFiled = ViewPager.class.getDeclaredField("mScroller");
            scrollerFiled.setAccessible(true);
            scrollerFiled.set(this, new DurationScroller(getContext(), duration));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface AutoPlayDelegate {
        void onSwipeEnd(float velocity);
    }

}
