package com.cyvolio.shortvideo.activity;

import com.cyvolio.shortvideo.video.VideoFrameLayout;

/**
 * Keeps the comment screen's play position: a paused video goes on from where it stopped, one
 * that ended starts again from the beginning.
 */
class PlayPageCallback extends VideoFrameLayout.PlayPageCallbackAdapter {

    private final VideoCommentActivity activity;

    PlayPageCallback(VideoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPaused() {
        activity.position = activity.videoFrame.getCurrentPosition();
    }

    @Override
    public void onEnded() {
        activity.position = 0;
    }
}
