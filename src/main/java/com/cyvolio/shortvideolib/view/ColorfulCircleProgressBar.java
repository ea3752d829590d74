package com.cyvolio.shortvideolib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress ring: a pale full circle and, from the top clockwise, an arc for the
 * progress (0..100) coloured with a gradient.
 */
public class ColorfulCircleProgressBar extends View {

    private static final int[] COLORS = {
            Color.parseColor("#FF6AD1FF"), Color.parseColor("#FFB36BFF"),
            Color.parseColor("#FFFF5C8A"), Color.parseColor("#FF6AD1FF")};

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public ColorfulCircleProgressBar(Context context) {
        this(context, null);
    }

    public ColorfulCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorfulCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(Color.parseColor("#33FFFFFF"));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float half = mArcPaint.getStrokeWidth() / 2f;
        float size = Math.min(w, h);
        float left = (w - size) / 2f + half;
        float top = (h - size) / 2f + half;
        mOval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        mArcPaint.setShader(new SweepGradient(w / 2f, h / 2f, COLORS, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawOval(mOval, mTrackPaint);
        canvas.drawArc(mOval, -90, 360f * mProgress / 100f, false, mArcPaint);
    }
}
