/*
 * ImageView whose height is its measured width divided by a width-to-height ratio, read from the
 * FixedImageView styleable with a default of 1.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.sybedor.android.R;

public class FixedImageView extends ImageView {

    private float whRatio;

    public FixedImageView(Context context) {
        this(context, null);
    }

    public FixedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FixedImageView);
        // Index 0 is the styleable's first attribute; when it is absent the ratio is 1, which
        // gives a square.
        whRatio = ta.getFloat(0, 1f);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Ignores the height spec: width 300 with ratio 1.5 gives height 200. A ratio of 0 divides
        // to infinity, and the int cast turns that into Integer.MAX_VALUE.
        int height = (int) (width / whRatio);
        setMeasuredDimension(width, height);
    }

    public void setWhRatio(float ratio) {
        // Float.compare skips the relayout when the ratio is unchanged.
        if (Float.compare(whRatio, ratio) != 0) {
            whRatio = ratio;
            requestLayout();
        }
    }
}
