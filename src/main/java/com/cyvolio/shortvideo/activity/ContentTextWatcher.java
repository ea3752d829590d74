package com.cyvolio.shortvideo.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.cyvolio.shortvideo.R;

/**
 * Keeps the counter at the characters left of the 140 allowed, and lets the post go out only
 * with some text that is not just blanks.
 */
class ContentTextWatcher implements TextWatcher {

    private static final int MAX_LENGTH = 140;

    private final VideoPublishActivity activity;

    ContentTextWatcher(VideoPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.index.setText(String.format(activity.getResources().getString(R.string.publish_max_length),
                String.valueOf(MAX_LENGTH - s.length())));
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.btnPublish.setEnabled(s.toString().trim().length() > 0);
    }
}
