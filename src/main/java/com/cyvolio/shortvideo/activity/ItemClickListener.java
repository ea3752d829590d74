package com.cyvolio.shortvideo.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a comment row opens its menu.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

    private final VideoCommentActivity activity;

    ItemClickListener(VideoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onCommentItemClick(position);
    }
}
