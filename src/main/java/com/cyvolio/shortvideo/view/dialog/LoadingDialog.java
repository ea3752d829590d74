package com.cyvolio.shortvideo.view.dialog;

import android.content.Context;

/**
 * The common loading dialog, which can also tell how far a job has got.
 */
public class LoadingDialog extends com.cyvolio.shortvideo.common.widget.dialog.LoadingDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Shows the percentage done in place of the message.
     */
    public void setProgress(int percent) {
        updateMessage(Math.max(0, Math.min(100, percent)) + "%");
    }
}
