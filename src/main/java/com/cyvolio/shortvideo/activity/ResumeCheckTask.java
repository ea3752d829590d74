package com.cyvolio.shortvideo.activity;

/**
 * Runs shortly after each resume: a local video's upload record is read again (it may have been
 * uploaded meanwhile), and on the very first visit the guide below the topic tips is shown.
 */
class ResumeCheckTask implements Runnable {

    private final VideoPublishActivity activity;

    ResumeCheckTask(VideoPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        if ("local".equals(activity.type)) {
            activity.loadUploadState();
        }
        if (activity.isFirstEnter()) {
            activity.showTipPopup();
        }
    }
}
