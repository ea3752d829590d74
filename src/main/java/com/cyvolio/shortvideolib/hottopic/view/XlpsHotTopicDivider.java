/*
 * Adds a fixed 111-pixel gap above every hot-topic row except the first, and leaves the left,
 * right and bottom offsets at zero.
 */
package com.cyvolio.shortvideolib.hottopic.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class XlpsHotTopicDivider extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 111, 0, 0);
        }
    }
}
