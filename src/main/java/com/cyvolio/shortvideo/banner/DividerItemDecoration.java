/*
 * Adds horizontal spacing around the items of a list. The first item gets the start spacing on its
 * left and the middle spacing on its right, the last item gets the end spacing on its right, and
 * every other item gets the middle spacing on its right.
 */
package com.cyvolio.shortvideo.banner;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecycleView分割线ItemDecoration
 *
 */
class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mStartSpace;
    private final int mEndSpace;
    private final int mMiddleSpace;
    final VideoHeaderView headerView;

    /**
     * @param start  在最左段的分割宽度
     * @param end    最右段的宽度
     * @param middle 中间的分割宽度
     */
    public DividerItemDecoration(VideoHeaderView headerView, int start, int end, int middle) {
        this.headerView = headerView;
        mStartSpace = start;
        mEndSpace = end;
        mMiddleSpace = middle;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With a single item, position 0 is also the last position, and this branch is checked
        // first, so that item gets the middle spacing on its right rather than the end spacing.
        if (position == 0) {
            // 最左端第一个
            outRect.left = mStartSpace;
            outRect.right = mMiddleSpace;
        } else if (position == parent.getAdapter().getItemCount() - 1) {
            // 最右侧
            outRect.right = mEndSpace;
        } else {
            // 中间的
            outRect.right = mMiddleSpace;
        }
    }
}
