package cn.sybedor.android.operations;

import android.widget.Toast;

import cn.sybedor.android.R;

/**
 * Checks the new folder's name against the folder's entries: an unusable or taken name opens the
 * name dialog (1) again; a free one makes the folder (request 1 with the name).
 */
class FolderNameCheckTask implements Runnable {

    private final CreateFolderActivity activity;
    private final String name;

    FolderNameCheckTask(CreateFolderActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        if (!NameTextWatcher.isValidName(name)) {
            activity.showToast(R.string.toast_unavailable_file_name, Toast.LENGTH_SHORT);
            activity.showDialog(1);
        } else if (activity.existingFiles != null && activity.existingFiles.containsKey(name)) {
            activity.showToast(R.string.toast_file_name_exist, Toast.LENGTH_SHORT);
            activity.showDialog(1);
        } else {
            activity.showProgress("CreateFolderActivity", R.string.progress_creating_folder);
            activity.callAfterReady(1, name);
        }
    }
}
