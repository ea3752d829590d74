package com.fenroto.orientation;

import android.support.v7.widget.RecyclerView;

/** Tells the sticky-header code how a RecyclerView lays out its items. */
public interface OrientationProvider {

    int getOrientation(RecyclerView recyclerView);

    boolean isReverseLayout(RecyclerView recyclerView);
}
