/*
 * RelativeLayout that always measures as a square whose side is its width, whatever height the
 * parent offers.
 */
package com.cyvolio.shortvideolib.activity.music.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Description: 宫格布局view
 */

public class SquareLayout  extends RelativeLayout {
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度和宽度一样
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));//先执行此句，才能获取到宽高值
        // getDefaultSize returns the spec's size for EXACTLY or AT_MOST and 0 for UNSPECIFIED, so
        // an unbounded width yields a 0 by 0 layout.
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();
        //高度和宽度一样
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        // Reuses the exact width spec for the height, so a 300 px width produces a 300 by 300
        // measure pass for the children.
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
