/*
 * Lays items out in staggered columns with the given count and orientation, and passes item-range
 * updates to the parent only when the range is valid.
 */
package com.cyvolio.shortvideo.common.widget.waterflow;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * StaggeredGridLayoutManager，忽略起始位置或数量为负的条目更新
 */
public class FlowLayoutManager extends StaggeredGridLayoutManager {

    public FlowLayoutManager(int columnCount, int orientation) {
        super(columnCount, orientation);
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        // A zero count still passes. A start of -1 with a count of 3 is dropped without any update
        // work.
        if (positionStart >= 0 && itemCount >= 0) {
            super.onItemsUpdated(recyclerView, positionStart, itemCount);
        }
    }
}
