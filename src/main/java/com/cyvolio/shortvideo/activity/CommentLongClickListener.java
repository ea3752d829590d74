package com.cyvolio.shortvideo.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a comment row opens its menu too.
 */
class CommentLongClickListener implements AdapterView.OnItemLongClickListener {

    private final VideoCommentActivity activity;

    CommentLongClickListener(VideoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onCommentItemClick(position);
        return true;
    }
}
