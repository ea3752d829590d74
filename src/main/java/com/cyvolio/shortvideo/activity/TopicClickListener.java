package com.cyvolio.shortvideo.activity;

import android.view.View;
import android.widget.TextView;

/**
 * A topic of the hot list was tapped: its text (already #wrapped#) goes in at the cursor.
 */
class TopicClickListener implements View.OnClickListener {

    private final VideoPublishActivity activity;

    TopicClickListener(VideoPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.insertTopic(((TextView) v).getText().toString());
    }
}
