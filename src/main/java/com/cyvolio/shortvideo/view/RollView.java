package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * A vertical ticker: shows a few rows of the adapter's items and, while rolling, moves them up one
 * row every two seconds, the top row leaving and the next item coming in at the bottom. Item
 * positions run from the adapter's start position and wrap after getCount() items.
 */
public class RollView extends LinearLayout {

    public interface RollAdapter {
        int getCount();

        /**
         * Rows shown at once; all items when not given.
         */
        default int getVisibleCount() {
            return getCount();
        }

        /**
         * Position of the first item shown.
         */
        default int getStartPosition() {
            return 0;
        }

        View createView();

        void bindView(View view, int position);
    }

    private static final long ROLL_DELAY = 2000;
    private static final long ANIMATION_DURATION = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RollAdapter adapter;
    private int nextIndex;
    private boolean rolling;

    private final Runnable rollRunnable = new Runnable() {
        @Override
        public void run() {
            if (rolling && adapter != null) {
                rollNext();
                handler.postDelayed(this, ROLL_DELAY);
            }
        }
    };

    public RollView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private int positionOf(int index) {
        int count = adapter.getCount();
        return adapter.getStartPosition() + (count > 0 ? index % count : 0);
    }

    private View newRow(int index) {
        View row = adapter.createView();
        adapter.bindView(row, positionOf(index));
        return row;
    }

    /**
     * Shows the first rows of the new adapter; rolling goes on if it was on.
     */
    public void setAdapter(RollAdapter adapter) {
        removeAllViews();
        this.adapter = adapter;
        nextIndex = 0;
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        int visible = Math.min(adapter.getVisibleCount(), adapter.getCount());
        for (int i = 0; i < visible; i++) {
            addView(newRow(nextIndex++));
        }
    }

    private void rollNext() {
        if (adapter.getCount() <= adapter.getVisibleCount() && getChildCount() >= adapter.getCount()) {
            // Everything is on screen: nothing to roll in.
            return;
        }
        View incoming = newRow(nextIndex++);
        if (getChildCount() > 0) {
            View leaving = getChildAt(0);
            removeView(leaving);
            int height = leaving.getHeight();
            TranslateAnimation push = new TranslateAnimation(0, 0, height, 0);
            push.setDuration(ANIMATION_DURATION);
            startAnimation(push);
        }
        addView(incoming);
    }

    public void startRoll() {
        if (!rolling) {
            rolling = true;
            handler.postDelayed(rollRunnable, ROLL_DELAY);
        }
    }

    public void stopRoll() {
        rolling = false;
        handler.removeCallbacks(rollRunnable);
    }

    /**
     * Stops and drops the adapter and its rows.
     */
    public void reset() {
        stopRoll();
        removeAllViews();
        adapter = null;
        nextIndex = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(rollRunnable);
        rolling = false;
    }
}
