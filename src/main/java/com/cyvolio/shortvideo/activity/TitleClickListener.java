package com.cyvolio.shortvideo.activity;

import android.view.View;

/**
 * The topic tips were tapped: the topic search opens for a result (request 100, which
 * onActivityResult inserts). The video is named by its gcid, an external one by its task id and
 * source; a missing value is passed as "".
 */
class TitleClickListener implements View.OnClickListener {

    private final VideoPublishActivity activity;

    TitleClickListener(VideoPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String id = "";
        String source = "";
        if (activity.externalVideo != null) {
            id = activity.externalVideo.taskId != null ? activity.externalVideo.taskId : "";
            source = activity.externalVideo.source != null ? activity.externalVideo.source : "";
        } else if (activity.videoItem != null && activity.videoItem.getGcid() != null) {
            id = activity.videoItem.getGcid();
        }
        VideoTagSearchActivity.start(activity, 100, id, source);
    }
}
