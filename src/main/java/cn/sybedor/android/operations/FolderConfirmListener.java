package cn.sybedor.android.operations;

import android.content.DialogInterface;
import android.widget.EditText;

/** OK of the new folder dialog: the name typed is checked, then the folder made. */
class FolderConfirmListener implements DialogInterface.OnClickListener {

    private final CreateFolderActivity activity;
    private final EditText nameInput;

    FolderConfirmListener(CreateFolderActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString().trim();
        activity.postNameCheck(name);
    }
}
