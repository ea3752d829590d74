package com.cyvolio.shortvideo.activity;

import android.view.View;

/**
 * The comment input opens (keyboard, send button) when it takes the focus.
 */
class FocusChangeListener implements View.OnFocusChangeListener {

    private final VideoCommentActivity activity;

    FocusChangeListener(VideoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.showInput(true);
        }
    }
}
