package com.cyvolio.shortvideo.activity;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.utils.ToastUtil;
import com.cyvolio.shortvideo.video.player.SimpleVideoView;

/**
 * A video that fails before it plays is stopped with a prompt, and the share layer with its
 * replay button is shown.
 */
class PlayErrorListener implements SimpleVideoView.ErrorListener {

    private final FullScreenActivity activity;

    PlayErrorListener(FullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Exception e) {
        if (activity.loadingVisible) {
            ToastUtil.show(activity, R.string.video_play_failed);
            activity.videoView.release();
            activity.shareView.updateVisibility(true, activity.hasTab());
        }
    }
}
