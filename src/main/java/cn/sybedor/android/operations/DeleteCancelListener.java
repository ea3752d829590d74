package cn.sybedor.android.operations;

import android.content.DialogInterface;

/** Cancel of the delete confirmation: nothing is deleted and every path is reported as cancelled. */
class DeleteCancelListener implements DialogInterface.OnClickListener {

    private final DeleteFileActivity activity;

    DeleteCancelListener(DeleteFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.stopAndReport();
    }
}
