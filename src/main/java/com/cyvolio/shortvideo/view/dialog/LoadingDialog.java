package com.cyvolio.shortvideo.view.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The common loading dialog, which can also tell how far a job has got.
 */
public class LoadingDialog extends com.cyvolio.shortvideo.common.widget.dialog.LoadingDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Shows a new loading dialog with the message at once; the caller dismisses it.
     * cancelListener may be null.
     */
    public static LoadingDialog show(Context context, String message, boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    /**
     * Shows the percentage done in place of the message.
     */
    public void setProgress(int percent) {
        updateMessage(Math.max(0, Math.min(100, percent)) + "%");
    }
}
