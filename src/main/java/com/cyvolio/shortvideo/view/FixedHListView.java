/*
 * A horizontal list that gives each child an exact width: a fixed share of the list's own width,
 * unless the child's layout params ask for a positive width. The column count is read once in the
 * constructor from the FixedHListView styleable, falling back to six. measureChild then divides
 * the current width by it.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.sybedor.android.R;

public class FixedHListView extends HorizontalListView {

    private final int defaultColumnCount = 6;
    private int columnCount;

    public FixedHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FixedHListView);
        // Index 0 is the first attribute of the styleable. columnCount must stay nonzero, since
        // measureChild divides by it.
        columnCount = a.getInt(0, defaultColumnCount);
        a.recycle();
    }

    @Override
    protected void measureChild(View child) {
        ViewGroup.LayoutParams params = getChildLayoutParams(child);
        // Height follows the parent spec kept by the superclass, less the vertical padding, and
        // the child's own height param.
        int childHeightSpec = ViewGroup.getChildMeasureSpec(this.heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height);
        int childWidthSpec;
        if (params.width > 0)
            childWidthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
        else
            childWidthSpec = MeasureSpec.makeMeasureSpec(getWidth() / columnCount, MeasureSpec.EXACTLY);
        child.measure(childWidthSpec, childHeightSpec);
    }


}
