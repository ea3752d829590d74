/*
 * Reports the orientation and reverse-layout flag of a RecyclerView by reading its
 * LinearLayoutManager. Any other layout manager, or none at all, fails fast with
 * IllegalStateException.
 */
package com.fenroto.orientation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LinearOrientationHelper implements OrientationProvider {

    private void checkLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // A null manager also fails this instanceof test. GridLayoutManager extends
        // LinearLayoutManager, so it passes.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("StickyListHeadersDecoration can only be used with a LinearLayoutManager.");
        }
    }

    @Override
    public int getOrientation(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        checkLayoutManager(layoutManager);
        return ((LinearLayoutManager) layoutManager).getOrientation();
    }

    @Override
    public boolean isReverseLayout(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        checkLayoutManager(layoutManager);
        return ((LinearLayoutManager) layoutManager).getReverseLayout();
    }
}
