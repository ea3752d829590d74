package com.common.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator: a faint full ring with an arc over it that sweeps clockwise from
 * twelve o'clock in proportion to progress / max (max 100).
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;
    private int mRingColor = 0x55FFFFFF;
    private int mProgressColor = Color.WHITE;
    private float mRingWidth;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRingWidth = 3 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized void setMax(int max) {
        if (max > 0) {
            mMax = max;
            setProgress(mProgress);
        }
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    /** Sets the progress, kept within 0..max; may be called from any thread. */
    public synchronized void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(mMax, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mRingWidth / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mOval.set(left + half, top + half, left + size - half, top + size - half);
        mPaint.setStrokeWidth(mRingWidth);
        mPaint.setColor(mRingColor);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(mProgressColor);
        canvas.drawArc(mOval, -90, 360f * getProgress() / getMax(), false, mPaint);
    }
}
