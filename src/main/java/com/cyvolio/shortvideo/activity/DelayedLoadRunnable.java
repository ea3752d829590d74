package com.cyvolio.shortvideo.activity;

/**
 * The comment screen's autoplay: plays the video from the position the screen was opened with,
 * unless the screen is closing by then.
 */
class DelayedLoadRunnable implements Runnable {

    private final VideoCommentActivity activity;

    DelayedLoadRunnable(VideoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.playVideo(activity.position);
        }
    }
}
