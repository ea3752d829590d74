/*
 * Pads each filter row in a RecyclerView by 54 above and 45 below, with 39 left on the first row,
 * 69 left on later rows, and 39 right on the last.
 */
package com.cyvolio.shortvideolib.view.filter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class XlpsFilterDivider extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.set(39, 54, 0, 45);
        } else if (++position == parent.getAdapter().getItemCount()) {
            outRect.set(69, 54, 39, 45);
        } else {
            outRect.set(69, 54, 0, 45);
        }
    }
}
