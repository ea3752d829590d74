/*
 * Draws a progress arc clockwise from the top of a square whose size and position come from layout
 * attributes, and can show the percentage as centered text. The constructor reads the attributes
 * and then builds the paints and arc bounds once, so later changes to the view's real size do not
 * move the arc. setProgress stores the value and asks for a redraw. onDraw then picks the arc
 * color, sweeps about 3.6 degrees per percent and draws the label when it is enabled.
 */
package com.cyvolio.shortvideo.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import com.cyvolio.shortvideo.common.AppResources;

public class CircleProgressBar extends View {

    private Paint arcPaint;
    private Paint textPaint;
    private RectF arcBounds;

    private int progress;
    private int strokeWidth;
    private float width;
    private float height;
    private float progressWidth;
    private   float progressThickness;
    private int progressColor;
    private    int progressThicknessColor;
    private  int progressTextSize;
    private boolean shouldDrawPercent = false;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes missing from the layout fall back to the current field values, which are
        // still zero at this point, except the text size, which defaults to 30 pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.CircleProgressBar);
        width = typedArray.getDimension(AppResources.Styleable.CircleProgressBar_cpb_width, width);
        height = typedArray.getDimension(AppResources.Styleable.CircleProgressBar_cpb_height, height);

        progressWidth = typedArray.getDimension(AppResources.Styleable.CircleProgressBar_cpb_progress_width, progressWidth);

        progressThickness = typedArray.getDimension(AppResources.Styleable.CircleProgressBar_cpb_progress_thickness, progressThickness);

        progressColor = typedArray.getColor(AppResources.Styleable.CircleProgressBar_cpb_progress_color, progressColor);
        progressThicknessColor = typedArray.getColor(AppResources.Styleable.CircleProgressBar_cpb_progress_thickness_color, progressThicknessColor);
        progressTextSize=(int)typedArray.getDimension(AppResources.Styleable.CircleProgressBar_cpb_progress_text_size,30);

        typedArray.recycle();
        initPaints();
    }

    private void initPaints() {
        progress = 0;
        // The stroke width is cut to whole pixels, so a thickness of 4.7 draws as 4.
        strokeWidth = (int) progressThickness;

        // Centers a square of side progressWidth inside the width-by-height box; for 200 by 200
        // with progressWidth 160 the bounds are 20, 20, 180, 180.
        float rectLeft = (width - progressWidth) / 2f;
        float rectTop = (height - progressWidth) / 2f;
        float rectRight = rectLeft + progressWidth;
        float rectBottom = rectTop + progressWidth;
        arcBounds = new RectF(rectLeft, rectTop, rectRight, rectBottom);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setColor(0xffffffff);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(progressTextSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawPercent(Canvas canvas) {
        if (shouldDrawPercent) {
            // FontMetrics top is negative and bottom is positive, so subtracting half their sum
            // moves the baseline down; with top -30 and bottom 8 it lands 11 pixels below the
            // center.
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float top = fm.top;
            float bottom = fm.bottom;
            // Baseline that centers the text vertically inside the arc bounds
            int baseLineY = (int) (arcBounds.centerY() - top / 2 - bottom / 2);
            canvas.drawText(progress + "%", arcBounds.centerX(), baseLineY, textPaint);
        }
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressThicknessColor==0){

            arcPaint.setColor(0x00ffff00);
        }else {
            arcPaint.setColor(progressThicknessColor);
        }


        arcPaint.setAlpha(0);

        // Zero counts as no color given.
        if (progressColor==0){

            arcPaint.setColor(0xffff0000);
        }else {

            arcPaint.setColor(progressColor);
        }

        // Angle 270 is the top of the circle, and the sweep uses integer math, so progress 33
        // gives 11880 / 100 = 118 degrees; values outside 0 to 100 are not clamped.
        canvas.drawArc(arcBounds, 270, 360 * progress / 100, false, arcPaint);
        drawPercent(canvas);
    }

    /**
     * The value is stored as given, and invalidate schedules onDraw to repaint the arc.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Takes effect only on the next draw because no invalidate is requested here; the same holds
     * for setShouldDrawPercent.
     */
    public void setProgressColor(int color) {
        progressColor = color;
    }

    public void setShouldDrawPercent(boolean shouldDrawPercent) {
        this.shouldDrawPercent = shouldDrawPercent;
    }
}
