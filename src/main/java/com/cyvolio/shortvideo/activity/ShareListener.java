package com.cyvolio.shortvideo.activity;

import com.cyvolio.shortvideo.adapter.VideoListAdapter;
import com.cyvolio.shortvideo.model.ShareResources;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.player.VideoShareView;

/**
 * A share target picked on the share layer of the comment screen's inline video. The layer
 * reports the target's name id, whose place in the target list is the share channel.
 */
class ShareListener implements VideoListAdapter.OnVideoShareListener {

    private final VideoCommentActivity activity;

    ShareListener(VideoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShare(VideoShareView shareView, int position, ShortVideo video) {
        for (int channel = 0; channel < ShareResources.SHARE_TEXTS.length; channel++) {
            if (ShareResources.SHARE_TEXTS[channel] == position) {
                activity.shareVideo(channel, video, false);
            }
        }
    }
}
