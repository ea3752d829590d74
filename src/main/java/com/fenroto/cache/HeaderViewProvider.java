package com.fenroto.cache;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Hands out the header view for an item position of a RecyclerView. */
public interface HeaderViewProvider {

    View getHeaderView(RecyclerView parent, int position);

    /** Drops the views handed out so far, so that the next call builds them again. */
    void clear();
}
