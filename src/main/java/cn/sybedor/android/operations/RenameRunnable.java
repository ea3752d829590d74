package cn.sybedor.android.operations;

import android.widget.Toast;

import cn.sybedor.android.R;

/**
 * Checks the new name against the folder's entries: an unusable or taken name opens the rename
 * dialog (1) again, the unchanged name ends the screen, and a free one renames (request 1 with
 * the name).
 */
class RenameRunnable implements Runnable {

    private final RenameActivity activity;
    private final String name;

    RenameRunnable(RenameActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        String oldName = new java.io.File(activity.getIntent().getStringExtra("path")).getName();
        if (!NameTextWatcher.isValidName(name)) {
            activity.showToast(R.string.toast_unavailable_file_name, Toast.LENGTH_SHORT);
            activity.showDialog(1);
        } else if (name.equals(oldName)) {
            activity.cancelRename();
        } else if (activity.existingNames != null && activity.existingNames.containsKey(name)) {
            activity.showToast(R.string.toast_file_name_exist, Toast.LENGTH_SHORT);
            activity.showDialog(1);
        } else {
            activity.showProgress("CopyActivity", R.string.progress_renaming);
            activity.callAfterReady(1, name);
        }
    }
}
