package com.cyvolio.shortvideo.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Send is enabled while there is text and no comment is being sent.
 */
class InputTextWatcher implements TextWatcher {

    private final VideoCommentActivity activity;

    InputTextWatcher(VideoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.sendButton.setEnabled(s.length() != 0 && !activity.posting);
    }
}
