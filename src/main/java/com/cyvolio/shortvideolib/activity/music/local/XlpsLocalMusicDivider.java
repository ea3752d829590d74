/*
 * Adds a 54-pixel gap above every list row except the one at adapter position 0, which gets no
 * offset.
 */
package com.cyvolio.shortvideolib.activity.music.local;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class XlpsLocalMusicDivider extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        if (pos == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 54, 0, 0);
        }
    }

}
