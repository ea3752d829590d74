package com.cyvolio.shortvideolib.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of a horizontal RecyclerView row: the first item gets firstLeft before it, the others
 * left; every item gets right after it, the last one lastRight instead; all get top above them.
 */
public class XlpsHorizontalDivider extends RecyclerView.ItemDecoration {

    private int mFirstLeft;
    private int mLeft;
    private int mRight;
    private int mTop;
    private int mLastRight;

    public void setMargin(int firstLeft, int left, int right, int top, int lastRight) {
        mFirstLeft = firstLeft;
        mLeft = left;
        mRight = right;
        mTop = top;
        mLastRight = lastRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int left = position == 0 ? mFirstLeft : mLeft;
        int right = position == count - 1 ? mLastRight : mRight;
        outRect.set(left, mTop, right, 0);
    }
}
