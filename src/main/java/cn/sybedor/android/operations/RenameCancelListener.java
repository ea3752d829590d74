package cn.sybedor.android.operations;

import android.content.DialogInterface;

/** Cancel of the rename dialog: the name stays. */
class RenameCancelListener implements DialogInterface.OnClickListener {

    private final RenameActivity activity;

    RenameCancelListener(RenameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.cancelRename();
    }
}
