/*
 * Grid view that takes the full height of all its rows.
 */
package com.cyvolio.shortvideolib.activity.music.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Description: 宫格形式的音乐系列view
 */

public class SodukuGridView extends GridView {

    public SodukuGridView(Context context) {
        super(context);
    }

    public SodukuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SodukuGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits, so
        // under AT_MOST the grid's measured height becomes the sum of its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
