/*
 * Draws an opaque fill over the four corners of its area, leaving transparent quarter-circle
 * cut-outs, so content beneath the view appears to have rounded corners in the cover colour. Each
 * corner has its own radius in pixels, read from XML attributes with a 30-pixel fallback or set
 * with setRadians. On every draw it builds two full-size bitmaps, one holding quarter-circle
 * wedges and one holding corner squares, and composites them in an offscreen layer so that only
 * the parts of the squares outside the wedges survive.
 */
package com.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.cyvolio.shortvideolib.R;

/**
 * 一个四角圆角的view
 */
public class CircularCoverView extends View {


    private int leftTopRadians = 30;
    private int leftBottomRadians = 30;
    private int rightTopRadians = 30;
    private int rightBottomRadians = 30;

    private int coverColor = 0xFFEAEAEA;

    public CircularCoverView(Context context) {
        this(context, null);
    }

    public CircularCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        // Dimensions come back converted to pixels; an attribute left unset keeps the field's
        // current 30-pixel default, which is not scaled for screen density.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularCoverView);
        leftTopRadians = typedArray.getDimensionPixelSize(R.styleable.CircularCoverView_left_top_radius, leftTopRadians);
        leftBottomRadians = typedArray.getDimensionPixelSize(R.styleable.CircularCoverView_left_bottom_radius, leftBottomRadians);
        rightTopRadians = typedArray.getDimensionPixelSize(R.styleable.CircularCoverView_right_top_radius, rightTopRadians);
        rightBottomRadians = typedArray.getDimensionPixelSize(R.styleable.CircularCoverView_right_bottom_radius, rightBottomRadians);

        coverColor = typedArray.getColor(R.styleable.CircularCoverView_cover_color, coverColor);
        typedArray.recycle();
    }

    private Bitmap drawRect(int width, int height) {
        Bitmap dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(coverColor);
        canvas.drawRect(new RectF(0, 0, leftTopRadians, leftTopRadians), paint);
        canvas.drawRect(new RectF(0, getHeight() - leftBottomRadians, leftBottomRadians, getHeight()), paint);
        canvas.drawRect(new RectF(getWidth() - rightTopRadians, 0, getWidth(), rightTopRadians), paint);
        canvas.drawRect(new RectF(getWidth() - rightBottomRadians, getHeight() - rightBottomRadians, getWidth(), getHeight()), paint);
        return dstBmp;
    }

    private Bitmap drawSector(int width, int height) {
        Bitmap dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFCC44);

        // The wedge colour never reaches the screen, since with SRC_OUT only the wedges' alpha
        // matters. Example: radius 30 gives the oval 0,0,60,60, and the sweep from 180 to 270
        // degrees fills the quarter disc centred at 30,30 inside the square 0,0,30,30.
        canvas.drawArc(new RectF(0, 0, leftTopRadians * 2, leftTopRadians * 2), 180, 90, true, paint);
        canvas.drawArc(new RectF(0, getHeight() - leftBottomRadians * 2, leftBottomRadians * 2, getHeight()), 90, 90, true, paint);
        canvas.drawArc(new RectF(getWidth() - rightTopRadians * 2, 0, getWidth(), rightTopRadians * 2), 270, 90, true, paint);
        canvas.drawArc(new RectF(getWidth() - rightBottomRadians * 2, getHeight() - rightBottomRadians * 2, getWidth(), getHeight()), 0, 90, true, paint);
        return dstBmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        paint.setStyle(Paint.Style.FILL);


        // The offscreen layer makes SRC_OUT compare against the wedge bitmap alone; drawn straight
        // onto the view's canvas it would also react to whatever was drawn beneath.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        canvas.drawBitmap(drawSector(getWidth(), getHeight()), 0, 0, paint);

        // SRC_OUT keeps source pixels only where the destination is transparent, so each corner
        // square survives only outside its wedge, and the wedges themselves are dropped.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        canvas.drawBitmap(drawRect(getWidth(), getHeight()), 0, 0, paint);

        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);


    }

    public void setCoverColor(@ColorInt int color) {
        coverColor = color;
        invalidate();
    }

    /**
     * Argument order is left top, right top, left bottom, right bottom, which differs from the
     * order the fields are declared in.
     */
    public void setRadians(int leftTop, int rightTop, int leftBottom, int rightBottom) {
        leftTopRadians = leftTop;
        rightTopRadians = rightTop;
        leftBottomRadians = leftBottom;
        rightBottomRadians = rightBottom;
    }
}
