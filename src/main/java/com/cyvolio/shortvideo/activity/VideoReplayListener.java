package com.cyvolio.shortvideo.activity;

import android.view.View;

import com.cyvolio.shortvideo.adapter.VideoListAdapter;
import com.cyvolio.shortvideo.video.ShortVideoItemView;

/**
 * The replay button of the comment screen's video plays it again from the start.
 */
class VideoReplayListener implements VideoListAdapter.OnVideoReplayListener {

    private final VideoCommentActivity activity;

    VideoReplayListener(VideoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoReplay(View view, int position, ShortVideoItemView itemView) {
        activity.playVideo(0);
    }
}
