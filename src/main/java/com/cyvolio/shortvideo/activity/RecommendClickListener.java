package com.cyvolio.shortvideo.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cyvolio.shortvideo.video.ShortVideo;

/**
 * A recommended video opens in a comment screen of its own.
 */
class RecommendClickListener implements AdapterView.OnItemClickListener {

    private final VideoCommentActivity activity;

    RecommendClickListener(VideoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShortVideo video = (ShortVideo) parent.getItemAtPosition(position);
        VideoCommentActivity.startForResult(activity, video, "comment",
                activity.getIntent().getStringExtra("tag"), 0);
    }
}
