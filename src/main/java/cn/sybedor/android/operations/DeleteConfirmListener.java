package cn.sybedor.android.operations;

import android.content.DialogInterface;

/** OK of the delete confirmation: the paths are deleted one after the other. */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private final DeleteFileActivity activity;

    DeleteConfirmListener(DeleteFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.processNext();
    }
}
