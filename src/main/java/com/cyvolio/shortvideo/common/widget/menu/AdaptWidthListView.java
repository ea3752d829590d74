/*
 * Sizes a ListView to its widest row. Before each measure pass it builds every adapter row and
 * measures it without limits, then forces the list width to the widest result plus horizontal
 * padding. The height spec passes through unchanged, and an adapter must be set before the first
 * measure.
 */
package com.cyvolio.shortvideo.common.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 自适应宽度的ListView
 * ListView的宽度会根据它内容的宽度进行调整。
 */
public class AdaptWidthListView extends ListView {
    public AdaptWidthListView(Context context) {
        super(context);
    }

    public AdaptWidthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptWidthListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getMaxWidthOfChildren() {
        int maxWidth = 0;
        ListAdapter adapter = getAdapter();
        int itemCount = adapter.getCount();
        for (int i = 0; i < itemCount; i++) {
            View childView = adapter.getView(i, null, this);
            if (childView != null) {
                // A spec of 0 means UNSPECIFIED with size 0, so each row reports the width it
                // wants and not one capped by the parent.
                childView.measure(0, 0);
                int childWidth = childView.getMeasuredWidthAndState();
                if (childWidth > maxWidth) {
                    maxWidth = childWidth;
                }
            }
        }
        return maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. a widest row of 120 px with 8 px padding on each side gives an EXACTLY spec of 136
        // px, whatever width the parent offered.
        final int width = getMaxWidthOfChildren() + getPaddingLeft() + getPaddingRight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
