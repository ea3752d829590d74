package com.cyvolio.shortvideo.activity;

import com.cyvolio.shortvideo.video.ShortVideoManager;
import com.cyvolio.shortvideo.view.dialog.ReportDialog;

/**
 * The reason picked in the report dialog is sent for the screen's video.
 */
class ReportListener implements ReportDialog.OnReportListener {

    private final VideoCommentActivity activity;

    ReportListener(VideoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReport(int reason) {
        ShortVideoManager.getInstance(activity).submitVideoReport(activity.video.videoId, reason, "");
    }
}
