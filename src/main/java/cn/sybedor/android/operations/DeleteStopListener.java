package cn.sybedor.android.operations;

import android.content.DialogInterface;

/** Stop in the delete progress: the paths not yet deleted are reported as cancelled. */
class DeleteStopListener implements DialogInterface.OnClickListener {

    private final DeleteFileActivity activity;

    DeleteStopListener(DeleteFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.stopAndReport();
    }
}
