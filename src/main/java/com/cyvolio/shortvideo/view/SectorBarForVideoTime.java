/*
 * Draws a single progress arc over the full view bounds, starting at the top and sweeping
 * counterclockwise by percent of a turn. It reads the same SectorBar attributes for colors,
 * percent, stroke width and fill or stroke style. No background circle is painted, and setPercent
 * clamps the value and redraws.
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

public class SectorBarForVideoTime extends View {

    private int startColor;
    private int progressColor;
    private int style;

    private float percent;
    private Paint paint;
    private int strokeWidth;

    /**
     * Reused on every draw rather than allocated per frame.
     */
    private RectF arcBounds = new RectF();

    public SectorBarForVideoTime(Context context) {
        // With null attrs, obtainStyledAttributes returns no values, so every default below
        // applies.
        this(context, null);
    }

    /**
     * @param context 上下文环境
     * @param attrs 属性值
     */
    public SectorBarForVideoTime(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SectorBar);
        startColor = a.getColor(0,
                Color.BLACK);

        progressColor = a.getColor(1,
                Color.WHITE);

        percent = a.getFloat(2, 0);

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

        paint.setColor(progressColor);
        // The bounds are the whole view with no inset, so a stroked arc is half clipped at the
        // edges.
        arcBounds.set(0, 0, width, height);

        // // 绘制颜色扇形
        canvas.drawArc(arcBounds, 270, 360 * -percent, style == 1, paint);
    }


    public void setPercent(float percent) {

        if (percent < 0) {
            this.percent = 0f;
        } else if (percent > 1) {
            this.percent = 1f;
        } else {
            this.percent = percent;
        }
        // Unlike SectorBar, the change shows at once because this redraws.
        invalidate();
    }
}
