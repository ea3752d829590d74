/*
 * An ImageView whose height follows its measured width divided by a width-to-height ratio, read
 * from the xlps_whRatio attribute (default 1) or set through setWhRatio.
 */
package com.cyvolio.shortvideolib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyvolio.shortvideolib.R;

public class FixedImageView extends ImageView {

    private float mWhRatio = 1.0f;

    public FixedImageView(Context context) {
        this(context, null);
    }

    public FixedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XlpsFixedImageView);
        mWhRatio = typedArray.getFloat(R.styleable.XlpsFixedImageView_xlps_whRatio, 1.0f);
        typedArray.recycle();
    }

    /**
     * The height the parent allows is overridden: a width of 300 with ratio 1.5 gives a height of
     * 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = (int) (w / mWhRatio);
        setMeasuredDimension(w, h);
    }

    /**
     * Float.compare keeps an unchanged ratio from triggering a new layout pass.
     */
    public void setWhRatio(float wh) {
        if (Float.compare(mWhRatio, wh) != 0) {
            mWhRatio = wh;
            requestLayout();
        }
    }
}
