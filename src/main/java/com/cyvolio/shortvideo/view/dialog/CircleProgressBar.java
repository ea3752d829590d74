/*
 * Draws a ring-shaped progress arc with an optional centered percentage label. The constructor
 * reads size, ring, stroke, color and text-size attributes, then initPaints fixes the square arc
 * bounds and the paints once. onDraw picks the progress color and sweeps the arc clockwise from
 * the top, and setProgress asks for a redraw.
 */
package com.cyvolio.shortvideo.view.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.sybedor.android.R;

public class CircleProgressBar extends View {

    private RectF arcBounds;

    private float height;

    private int progress;

    private int progressColor;

    private Paint ringPaint;

    private float ringSize;

    private boolean shouldDrawPercent = false;

    private int strokeWidthPx;

    private float strokeWidth;

    private int textSize;

    private Paint textPaint;

    private int trackColor;

    private float width;


    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        // Attributes are read by styleable index. The fields still hold zero here, so a missing
        // width, height, ring size, stroke width or color defaults to 0, while text size defaults
        // to 30.
        width = a.getDimension(0, width);
        height = a.getDimension(1, height);
        ringSize = a.getDimension(2, ringSize);
        strokeWidth = a.getDimension(3, strokeWidth);
        progressColor = a.getColor(4, progressColor);
        trackColor = a.getColor(5, trackColor);
        textSize = (int) a.getDimension(6, 30f);
        a.recycle();

        initPaints();
    }

    private void initPaints() {
        //初始状态 progress = 0
        progress = 0;
        //初始画笔宽度
        strokeWidthPx = (int) strokeWidth;
        //初始圆起始x点
        float x = (width - ringSize) / 2;
        // Centers a ringSize square in the width-by-height box: width 200, height 200 and ringSize
        // 160 give bounds from 20 to 180 on both axes.
        float y = (height - ringSize) / 2;
        //圆形区域
        arcBounds = new RectF(x, y, x + ringSize, y + ringSize);

        // Outter progress track
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is truncated to whole pixels, so a 4.7 stroke becomes 4.
        ringPaint.setStrokeWidth(strokeWidthPx);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawPercent(Canvas canvas) {
        if (shouldDrawPercent) {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float top = fontMetrics.top;//基线到字体上边框的距离
            float bottom = fontMetrics.bottom;//基线到字体下边框的距离
            // Top is negative and bottom positive, so subtracting their average from the ring
            // center puts the baseline where the text box is vertically centered.
            float startY = ((int) (arcBounds.centerY() - top / 2 - bottom / 2));
            String text = progress + "%";
            canvas.drawText(text, arcBounds.centerX(), startY, textPaint);
        }
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (trackColor == 0) {
            ringPaint.setColor(0xffff00);
        } else {
            ringPaint.setColor(trackColor);
        }
        ringPaint.setAlpha(0);

        //画覆盖红色进度的圆弧
        if (progressColor == 0) {
            // A progress color of 0 falls back to this fixed color.
            ringPaint.setColor(0xffff0000);
        } else {
            ringPaint.setColor(progressColor);
        }
        // Start angle 270 is the top of the circle. The sweep uses integer math, so progress 25
        // gives 90 degrees and 33 gives 118.
        canvas.drawArc(arcBounds, 270, progress * 360 / 100, false, ringPaint);

        //画中心文字
        drawPercent(canvas);
    }

    public void setProgress(int value) {
        progress = value;
        // Nothing clamps the value; invalidate schedules onDraw so the new arc shows.
        invalidate();
    }

    public void setProgressColor(int color) {
        // No redraw is requested, so the new color appears on the next draw.
        this.progressColor = color;
    }

    public void setShouldDrawPercent(boolean shouldDrawPercent) {
        this.shouldDrawPercent = shouldDrawPercent;
    }
}
