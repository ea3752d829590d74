package com.cyvolio.shortvideo.activity;

import android.view.View;

import com.cyvolio.shortvideo.adapter.VideoListAdapter;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoItemView;

/**
 * A tap on the comment screen's video plays it from the screen's position.
 */
class VideoClickListener implements VideoListAdapter.OnVideoClickListener {

    private final VideoCommentActivity activity;

    VideoClickListener(VideoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoClick(View view, int position, ShortVideo video, ShortVideoItemView itemView) {
        activity.playVideo(activity.position);
    }
}
