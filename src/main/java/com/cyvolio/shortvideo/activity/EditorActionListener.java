package com.cyvolio.shortvideo.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * "Done" on the keyboard closes it; other actions are left to the editor.
 */
class EditorActionListener implements TextView.OnEditorActionListener {

    private final VideoPublishActivity activity;

    EditorActionListener(VideoPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.hideKeyboard();
            return true;
        }
        return false;
    }
}
