/*
 * Draws a circular progress indicator. It first draws a full circle outline, then an arc that
 * starts at the top and sweeps clockwise in proportion to progress/maxProgress; in ring mode it
 * adds an inner circle outline inset by the ring width. onLayout must run before onDraw, because
 * it computes the center, radius and arc bounds that drawing reads.
 */
package com.cyvolio.shortvideolib.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressView extends View {

    private int radius;
    private Paint paint;
    private Paint progressPaint;
    private int progress;
    private int maxProgress = 100;
    private float mRingWidth = 16f;// 圆环宽度
    private int centerX;
    private int centerY;
    private RectF rectF;

    private int mType = TYPE_CIRCLE;
    public static final int TYPE_CIRCLE = 0;// 外圆形
    public static final int TYPE_RING = 1;// 圆环

    private int mCircleColor = Color.parseColor("#ffffff");
    private int mInnerCircleColor = Color.parseColor("#ffd946");
    private int mProgressColor = Color.parseColor("#ff2222");
    private int mStrokeWidth = 19;// 外圆线宽度

    public RoundProgressView(Context context) {
        super(context);
        init();
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStrokeWidth(mStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffff"));
        progressPaint = new Paint();
        progressPaint.setStrokeWidth(mStrokeWidth);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.SQUARE); // 方形
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public int getProgressColor() {
        return mProgressColor;
    }

    public int getType() {
        return mType;
    }

    /**
     * Colour and type setters only store values that are read here on the next draw; setProgress
     * is the only setter that calls postInvalidate.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(mCircleColor);
        canvas.drawCircle(centerX, centerY, radius, paint);

        // Multiplying before dividing keeps precision in integer math: progress 45 of 100 gives
        // 45*360/100 = 162 degrees. maxProgress must be non-zero.
        int degree = progress * 360 / maxProgress;
        progressPaint.setColor(mProgressColor);
        // Angle 270 is the top in Android's clockwise-from-three-o'clock angles; useCenter false
        // draws an open arc rather than a wedge.
        canvas.drawArc(rectF, 270, degree, false, progressPaint);

        // Drawn last so it sits above the arc; with the stroke paint it is an outline of radius
        // minus mRingWidth.
        if (mType == TYPE_RING) {
            paint.setColor(mInnerCircleColor);
            canvas.drawCircle(centerX, centerY, radius - mRingWidth, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // Half the smaller side, minus the stroke width, keeps the stroke inside the view. Width
        // 200 and height 160 give center (100, 80), radius 80 - 19 = 61, and bounds from (39, 19)
        // to (161, 141).
        radius = centerX > centerY ? centerY : centerX;
        radius = radius - mStrokeWidth;

        rectF = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    public void setCircleColor(int color) {
        this.mCircleColor = color;
    }

    public void setInnerCircleColor(int color) {
        this.mInnerCircleColor = color;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * postInvalidate lets progress be updated from a non-UI thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setProgressColor(int color) {
        this.mProgressColor = color;
    }

    public void setRingWidth(float width) {
        this.mRingWidth = width;
    }

    public void setStrokeWidth(int width) {
        this.mStrokeWidth = width;
    }

    public void setType(int type) {
        this.mType = type;
    }
}
