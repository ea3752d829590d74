package com.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical progress bar: progress 0 is at the bottom and the maximum at the top. The reached
 * part (below the thumb) and the unreached part (above it) are drawn with their drawables, each a
 * strip as wide as a third of the view, and the thumb is drawn at the current position.
 */
public class CustomVerticalProgressbar extends View {

    private static final int DEFAULT_MAX = 100;

    private Drawable mThumbDrawable;
    private Drawable mReachedDrawable;
    private Drawable mUnreachedDrawable;
    private int mMaxProgress = DEFAULT_MAX;
    private int mCurrentProgress;

    public CustomVerticalProgressbar(Context context) {
        super(context);
    }

    public CustomVerticalProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVerticalProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setThumbDrawable(Drawable thumb) {
        mThumbDrawable = thumb;
        invalidate();
    }

    public void setReachedDrawable(Drawable reached) {
        mReachedDrawable = reached;
        invalidate();
    }

    public void setUnreachedDrawble(Drawable unreached) {
        mUnreachedDrawable = unreached;
        invalidate();
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public void setMaxProgress(int max) {
        mMaxProgress = Math.max(1, max);
        setCurrentProgress(mCurrentProgress);
    }

    public int getCurrentProgress() {
        return mCurrentProgress;
    }

    /** Sets the progress, kept within 0..max. */
    public void setCurrentProgress(int progress) {
        mCurrentProgress = Math.max(0, Math.min(mMaxProgress, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        int thumbSize = mThumbDrawable != null ? Math.min(width, Math.max(1, mThumbDrawable.getIntrinsicHeight() > 0
                ? mThumbDrawable.getIntrinsicHeight() : width)) : 0;
        int track = height - thumbSize;
        int thumbTop = track - Math.round(track * (mCurrentProgress / (float) mMaxProgress));
        int centerY = thumbTop + thumbSize / 2;
        int stripLeft = width / 3;
        int stripRight = width - width / 3;
        if (mUnreachedDrawable != null && thumbTop > 0) {
            mUnreachedDrawable.setBounds(stripLeft, 0, stripRight, thumbTop);
            mUnreachedDrawable.draw(canvas);
        }
        if (mReachedDrawable != null && thumbTop + thumbSize < height) {
            mReachedDrawable.setBounds(stripLeft, thumbTop + thumbSize, stripRight, height);
            mReachedDrawable.draw(canvas);
        }
        if (mThumbDrawable != null) {
            int left = (width - thumbSize) / 2;
            mThumbDrawable.setBounds(left, centerY - thumbSize / 2, left + thumbSize, centerY + thumbSize / 2);
            mThumbDrawable.draw(canvas);
        }
    }
}
