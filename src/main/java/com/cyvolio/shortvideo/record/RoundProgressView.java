/*
 * Draws a circular progress indicator: a full background ring and, on top of it, an arc that
 * starts at twelve o'clock and sweeps clockwise in proportion to progress over maxProgress.
 * onLayout() works out the circle and onDraw() paints it; setProgress() triggers a redraw, while
 * setMaxProgress() waits for the next one.
 */
package com.cyvolio.shortvideo.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressView extends View {

    private Paint bgPaint;

    private Paint progressPaint;

    /**
     * Defaults to 100; zero makes onDraw() divide by zero and throw ArithmeticException.
     */
    private int maxProgress = 100;
    private int progress;

    private int centerX;
    private int centerY;

    private int radius;

    private RectF arcRect;

    public RoundProgressView(Context context) {
        super(context);
        initPaints();
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        bgPaint = new Paint();
        bgPaint.setStrokeWidth(15);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#ffffff"));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.parseColor("#ff552e"));
        // One pixel wider than the background stroke, so the arc fully covers the ring beneath it.
        progressPaint.setStrokeWidth(16);
        progressPaint.setStyle(Paint.Style.STROKE);
        // The square cap extends each end of the arc by half the stroke width.
        progressPaint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, bgPaint);
        // Integer math that multiplies before dividing: progress 25 of 100 gives 90 degrees, and 1
        // of 3 gives 120; progress above the maximum sweeps past a full circle.
        int sweep = 360 * progress / maxProgress;
        // In Android's angles 0 is three o'clock and angles grow clockwise, so 270 starts the arc
        // at the top.
        canvas.drawArc(arcRect, 270, sweep, false, progressPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // Half of the smaller half-size: for a 200 by 100 view, centerX is 100, centerY is 50 and
        // the radius is 25.
        radius = (centerX > centerY ? centerY : centerX) / 2;
        // Uses the same circle as the background ring, so the arc lies exactly on it.
        arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    public void setMaxProgress(int maxProgress) {
        // Does not invalidate; the new maximum shows on the next redraw.
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate() also allows calls from threads other than the UI thread.
        postInvalidate();
    }
}
