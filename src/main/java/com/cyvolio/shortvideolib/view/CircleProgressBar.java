/*
 * Draws a circular progress ring: a full background circle plus a clockwise arc from the top whose
 * length follows the progress percent, with an optional centered percent label. Sizes and colors
 * come from dimension and color resources read once in the constructor. instantiate then fixes the
 * ring's bounds and paints. setProgress stores the value and invalidates so onDraw repaints; the
 * other setters only change state for the next draw.
 */
package com.cyvolio.shortvideolib.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyvolio.shortvideolib.R;

public class CircleProgressBar extends View {

    private int mProgress;
    private Paint mPaint;

    private int mStrokeWidth;

    private boolean shouldDrawPrecent = false;

    private Paint mTextPaint;

    /**
     * Bounds of the ring: a square of side mProgressWidth centered in a mBackgroundWidth by
     * mBackgroundHeight area, taken from resources rather than from the view's measured size.
     */
    private RectF mOval;

    private float mBackgroundWidth;
    private float mBackgroundHeight;

    private float mProgressWidth;
    private float mProgressThickness;

    private int progressThicknessColor;
    private int mProgressColor;

    public CircleProgressBar(Context context) {
        this(context, (AttributeSet) null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resources = context.getResources();
        mBackgroundWidth = resources.getDimension(R.dimen.xlps_circleprogressbar_width);
        mBackgroundHeight = resources.getDimension(R.dimen.xlps_circleprogressbar_height);

        mProgressWidth = resources.getDimension(R.dimen.xlps_circleprogressbar_progresswidth);
        mProgressThickness = resources.getDimension(R.dimen.xlps_circleprogressbar_progressthickness);

        mProgressColor = resources.getColor(R.color.xlps_circleprogressbar_progressColor);
        progressThicknessColor = resources.getColor(R.color.xlps_circleprogressbar_progressThicknessColor);

        instantiate();
    }

    private void drawText(Canvas canvas) {
        if (shouldDrawPrecent) {
            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            float top = fontMetrics.top;
            float bottom = fontMetrics.bottom;
            // 基线在centerY中的位置为：-top / 2 - bottom / 2;
            int baseLineY = (int) (mOval.centerY() - top / 2 - bottom / 2);
            canvas.drawText(mProgress + "%", mOval.centerX(), baseLineY, mTextPaint);
        }
    }

    private void instantiate() {
        mProgress = 0;
        // The stroke width is truncated to whole pixels.
        mStrokeWidth = (int) mProgressThickness;
        // Centers the ring: with a width of 100 and a progress width of 80, left is 10 and right
        // is 90; top and bottom use the height the same way.
        float left = (mBackgroundWidth - mProgressWidth) / 2;
        float right = (mBackgroundWidth - mProgressWidth) / 2 + mProgressWidth;
        float top = (mBackgroundHeight - mProgressWidth) / 2;
        float bottom = (mBackgroundHeight - mProgressWidth) / 2 + mProgressWidth;
        mOval = new RectF(left, top, right, bottom);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(30f);
        mTextPaint.setStyle(Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw the back
        if (progressThicknessColor == 0) {
            mPaint.setColor(0xFFFFFF00);
        } else {
            mPaint.setColor(progressThicknessColor);
        }
        // On a Canvas, angle 270 is twelve o'clock and sweeps run clockwise, so 360 draws the
        // whole track.
        canvas.drawArc(mOval, 270, 360, false, mPaint);
        // draw the progress
        if (mProgress > 0) {
            mPaint.setAlpha(0);
            if (mProgressColor == 0) {
                mPaint.setColor(0xFFFF0000);
            } else {
                mPaint.setColor(mProgressColor);
            }
            // Integer math truncates: 33 gives 11880 / 100 = 118 degrees; values above 100 are not
            // clamped.
            int sweepAngle = mProgress * 360 / 100;
            canvas.drawArc(mOval, 270, sweepAngle, false, mPaint);
            drawText(canvas);
        }
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        // No invalidate here, so the new color appears on the next redraw.
        mProgressColor = progressColor;
    }


    public void setShouldDrawPrecent(boolean drawPrecent) {
        // The label is drawn only together with the arc, so it needs progress above zero as well.
        shouldDrawPrecent = drawPrecent;
    }
}
