package com.cyvolio.shortvideo.activity;

import com.cyvolio.shortvideo.video.VideoFrameLayout;

/**
 * The player events of the full-screen player: the share layer shows when the video ends and
 * hides again when it plays; the player's full-screen button leaves the screen.
 */
class PlayPageListener extends VideoFrameLayout.PlayPageCallbackAdapter {

    private final FullScreenActivity activity;

    PlayPageListener(FullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRestarted() {
        activity.playbackStarted = true;
        activity.loadingVisible = true;
    }

    @Override
    public void onPrepared() {
        activity.loadingVisible = false;
        activity.shareView.updateVisibility(false, activity.hasTab());
    }

    @Override
    public void onEnded() {
        activity.playbackStarted = false;
        activity.shareView.updateVisibility(true, activity.hasTab());
    }

    @Override
    public void onRetry() {
        activity.onBackPressed();
    }
}
