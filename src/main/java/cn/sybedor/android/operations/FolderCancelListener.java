package cn.sybedor.android.operations;

import android.content.DialogInterface;

/** Cancel of the new folder dialog: no folder is made. */
class FolderCancelListener implements DialogInterface.OnClickListener {

    private final CreateFolderActivity activity;

    FolderCancelListener(CreateFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.cancel();
    }
}
