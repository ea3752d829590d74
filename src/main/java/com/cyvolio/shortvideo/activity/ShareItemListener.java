package com.cyvolio.shortvideo.activity;

import com.cyvolio.shortvideo.model.ShareResources;
import com.cyvolio.shortvideo.video.player.VideoShareView;

/**
 * A share target picked on the share layer over the playing video (full screen or when it ended).
 */
class ShareItemListener implements VideoShareView.ShareItemListener {

    private final VideoCommentActivity activity;

    ShareItemListener(VideoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(VideoShareView sharePage, int shareType) {
        for (int channel = 0; channel < ShareResources.SHARE_TEXTS.length; channel++) {
            if (ShareResources.SHARE_TEXTS[channel] == shareType) {
                activity.shareVideo(channel, activity.video, activity.videoFrame.isFullscreen());
            }
        }
    }
}
