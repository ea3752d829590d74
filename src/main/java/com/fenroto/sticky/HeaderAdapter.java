package com.fenroto.sticky;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/** An adapter whose items are grouped under headers: items with the same header id share one. */
public interface HeaderAdapter<VH extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    VH createHeaderViewHolder(ViewGroup parent);

    void bindHeaderViewHolder(VH holder, int position);
}
