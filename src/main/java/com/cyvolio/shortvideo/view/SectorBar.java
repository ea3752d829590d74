/*
 * Draws a circular progress indicator: a background circle, then an arc from the top sweeping
 * clockwise by percent of a full turn. Colors, the starting percent, the stroke width and the
 * style come from the SectorBar styleable. Style 1 fills a pie slice, and any other value strokes
 * an outline strokeWidth wide.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.sybedor.android.R;

public class SectorBar extends View {

    private int backgroundColor;
    private int progressColor;
    private int style;

    private float percent;
    private Paint paint;
    private int strokeWidth;

    /**
     * @param context 上下文环境
     * @param attrs 属性值
     */
    public SectorBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SectorBar);
        backgroundColor = a.getColor(0,
                Color.BLACK);

        progressColor = a.getColor(1,
                Color.WHITE);

        percent = a.getFloat(2, 0);

        // Read as a plain int rather than a dimension, so the value is taken as raw pixels.
        strokeWidth = a.getInt(4, 0);

        style = a.getInt(3, 1);

        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);

        if (style == 1) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
    }



    public float getPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth() ;
        int height = canvas.getHeight();

        // The radius is half the smaller side less strokeWidth: 200×100 with stroke 4 gives 46.
        int r = (Math.min(width, height) >> 1) - strokeWidth;



        paint.setColor(backgroundColor);

        // // 绘制背景圆
        canvas.drawCircle(width>>1, height>>1, r, paint);

        paint.setColor(progressColor);
        // The arc bounds are the view inset by strokeWidth on every side, so on a non-square view
        // the arc follows an oval while the circle stays round.
        RectF wallet_rect = new RectF(strokeWidth, strokeWidth, width
                - strokeWidth, height - strokeWidth);

        // // 绘制扇形，即真正显示进度的扇形
        canvas.drawArc(wallet_rect, 270, 360 * percent, style == 1, paint);
    }


    /**
     * Clamps to 0..1 but does not redraw, so a caller must invalidate to see the change.
     */
    public void setPercent(float percent) {

        if (percent < 0) {
            this.percent = 0f;
        } else if (percent > 1) {
            this.percent = 1f;
        } else {
            this.percent = percent;
        }
    }



}
