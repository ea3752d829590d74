/*
 * Round image view that paints a mask drawable over part of itself after the image is drawn. The
 * masked share of the width comes from mMaskRadio, and mMaskStartFrom sets the edge it grows from.
 * Each setter stores its value and invalidates, so the next onDraw uses it.
 */
package com.common.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.common.widget.RoundImageView;
import com.cyvolio.shortvideolib.R;

public class MaskImageView extends RoundImageView {

    // 蒙版形状
    private Drawable mMaskDrawable;

    /**
     * Only MASK_FROM_RIGHT produces a mask; the other three modes, including this default, draw
     * nothing extra.
     */
    private int mMaskStartFrom = MASK_FROM_LEFT;

    /**
     * Fraction of the width covered, not clamped; it is 0 by default, which gives a zero-width
     * mask.
     */
    private float mMaskRadio;

    public static final int MASK_FROM_LEFT = 0x01;

    public static final int MASK_FROM_RIGHT = 0x02;

    public static final int MASK_FROM_TOP = 0x03;

    public static final int MASK_FROM_BOTTOM = 0x04;

    public MaskImageView(Context context) {
        super(context);
        init();
    }

    public MaskImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mMaskDrawable = getContext().getResources().getDrawable(R.drawable.xlps_preview_iv_mask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF rectF = null;
        switch (mMaskStartFrom) {
            case MASK_FROM_LEFT:
                break;

            case MASK_FROM_RIGHT:
                rectF = new RectF();
                rectF.right = getWidth();
                // The mask spans from (1 - radio) of the width to the right edge: width 200 and
                // radio 0.25 give left 150 and right 200, covering the right quarter.
                rectF.left = (1 - mMaskRadio) * getWidth();
                rectF.top = 0;
                rectF.bottom = getHeight();
                break;

            case MASK_FROM_TOP:
                break;

            case MASK_FROM_BOTTOM:
                break;
        }

        if (rectF != null && mMaskDrawable != null) {
            // Float edges are truncated to ints for the drawable bounds.
            Rect desRest = new Rect();
            desRest.top = (int)rectF.top;
            desRest.bottom = (int)rectF.bottom;
            desRest.left = (int)rectF.left;
            desRest.right = (int)rectF.right;

            mMaskDrawable.setBounds(desRest);
            mMaskDrawable.draw(canvas);
        }
    }

    public void setMaskDrawable(Drawable maskDrawable) {
        this.mMaskDrawable = maskDrawable;
        invalidate();
    }

    public void setMaskRadio(float maskRadio) {
        this.mMaskRadio = maskRadio;
        invalidate();
    }

    public void setMaskStartFrom(int maskStartFrom) {
        this.mMaskStartFrom = maskStartFrom;
        invalidate();
    }
}
