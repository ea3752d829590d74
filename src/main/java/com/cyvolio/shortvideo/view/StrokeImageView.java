/*
 * An ImageView that keeps a width-to-height ratio when its parent fixes exactly one dimension, and
 * can draw a rectangular border over its image. The border color, border width and ratio come from
 * the StrokeImageView styleable, falling back to holo red dark, 3 dp and 1. setStroke switches the
 * border, which shows on the next draw.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.model.DensityUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 利用前景实现边框，自适应宽高,不可添加选中背景
 */
public class StrokeImageView extends ImageView {

    private float ratio;
    private Paint paint;
    private int strokeColor;
    private int strokeWidth;
    private AtomicBoolean drawStroke = new AtomicBoolean(false);

    public StrokeImageView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public StrokeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public StrokeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StrokeImageView);
        strokeColor = a.getColor(0, getResources().getColor(android.R.color.holo_red_dark));
        // getDimensionPixelSize converts the attribute to whole pixels.
        strokeWidth = a.getDimensionPixelSize(1, DensityUtil.dip2px(context, 3));
        ratio = a.getFloat(2, 1);
        a.recycle();

        paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        // A stroke is centered on the rectangle's edges, so half of strokeWidth falls outside the
        // view and is clipped.
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super, so the border lies over the image.
        if (drawStroke.get())
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        // If both specs or neither spec are EXACTLY, the size measured by super is kept.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        if (MeasureSpec.EXACTLY == wMode) {
            if (MeasureSpec.EXACTLY != hMode) {
                measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                // Exact width: height = width / ratio, so 300 with ratio 1.5 gives 200.
                measuredHeight = (int) (measuredWidth / ratio);
                // Passing the derived height as EXACTLY makes ImageView lay out its drawable for
                // that same size.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            }
        }

        if (MeasureSpec.EXACTLY != wMode) {
            if (MeasureSpec.EXACTLY == hMode) {
                measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
                // Exact height: width = height × ratio, so 200 with ratio 1.5 gives 300.
                measuredWidth = (int) (measuredHeight * ratio);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // True only when exactly one spec is EXACTLY, the only cases in which the ratio size
        // replaces super's.
        if ((MeasureSpec.EXACTLY == wMode) != (MeasureSpec.EXACTLY == hMode))
            setMeasuredDimension(measuredWidth, measuredHeight);

    }

    public void setStroke(boolean showStroke) {
        this.drawStroke.set(showStroke);
    }
}
