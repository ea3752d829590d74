package cn.sybedor.android.operations;

import android.content.DialogInterface;
import android.widget.EditText;

/** OK of the copy name dialog: the copy is checked again under the name typed. */
class CopyConfirmListener implements DialogInterface.OnClickListener {

    private final CopyActivity activity;
    private final EditText nameInput;

    CopyConfirmListener(CopyActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString().trim();
        activity.destPath = new java.io.File(new java.io.File(activity.destPath).getParent(), name).getPath();
        activity.postNameCheck(name);
    }
}
