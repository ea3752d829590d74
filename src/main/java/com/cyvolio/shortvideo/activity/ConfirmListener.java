package com.cyvolio.shortvideo.activity;

import android.content.DialogInterface;

/**
 * "Upload" in the confirm dialog: the dialog closes and the callback publishes the video.
 */
class ConfirmListener implements DialogInterface.OnClickListener {

    private final VideoPublishActivity activity;
    private final ConfirmCallback callback;
    private final String topic;

    ConfirmListener(VideoPublishActivity activity, ConfirmCallback callback, String topic) {
        this.activity = activity;
        this.callback = callback;
        this.topic = topic;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (callback != null) {
            callback.onConfirm(activity.videoItem, topic);
        }
    }
}
