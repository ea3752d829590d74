package cn.sybedor.android.operations;

import android.content.DialogInterface;
import android.widget.EditText;

/** OK of the rename dialog: the name typed is checked, then the entry renamed. */
class RenameConfirmListener implements DialogInterface.OnClickListener {

    private final RenameActivity activity;
    private final EditText nameInput;

    RenameConfirmListener(RenameActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString().trim();
        activity.postRename(name);
    }
}
