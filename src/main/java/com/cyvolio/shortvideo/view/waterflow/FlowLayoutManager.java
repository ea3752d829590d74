/*
 * A staggered grid layout manager that drops item-update notifications whose start position or
 * item count is negative.
 */
package com.cyvolio.shortvideo.view.waterflow;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * 忽略起始位置或数量为负的更新
 */
public class FlowLayoutManager extends StaggeredGridLayoutManager {

    public FlowLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int startPosition, int itemCount) {
        // Such updates return here without reaching the base class.
        if (startPosition < 0 || itemCount < 0) {
            return;
        }

        super.onItemsUpdated(recyclerView, startPosition, itemCount);
    }
}
