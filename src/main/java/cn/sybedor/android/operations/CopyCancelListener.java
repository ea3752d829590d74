package cn.sybedor.android.operations;

import android.content.DialogInterface;

/** Cancel of the copy name dialog: the copy is dropped. */
class CopyCancelListener implements DialogInterface.OnClickListener {

    private final CopyActivity activity;

    CopyCancelListener(CopyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.cancel();
    }
}
