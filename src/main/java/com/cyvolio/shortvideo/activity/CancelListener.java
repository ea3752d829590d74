package com.cyvolio.shortvideo.activity;

import android.content.DialogInterface;

/**
 * "Cancel" in the confirm dialog: nothing is uploaded, the text stays for another try.
 */
class CancelListener implements DialogInterface.OnClickListener {

    private final VideoPublishActivity activity;
    private final String topic;

    CancelListener(VideoPublishActivity activity, String topic) {
        this.activity = activity;
        this.topic = topic;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.editPublish.requestFocus();
    }
}
