package cn.sybedor.android.operations;

import android.widget.Toast;

import cn.sybedor.android.R;

/**
 * Checks the name the copy would get in the destination folder: an unusable or taken name opens
 * the name dialog (100) again; a free one starts the copy (request 1 with the full destination).
 */
class CopyNameCheckTask implements Runnable {

    private final CopyActivity activity;
    private final String name;

    CopyNameCheckTask(CopyActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        if (!NameTextWatcher.isValidName(name)) {
            activity.dismissProgress("CopyActivity");
            activity.showToast(R.string.toast_unavailable_file_name, Toast.LENGTH_SHORT);
            activity.showDialog(100);
        } else if (activity.existingFiles != null && activity.existingFiles.containsKey(name)) {
            activity.dismissProgress("CopyActivity");
            activity.showDialog(100);
        } else {
            activity.showProgress("CopyActivity", R.string.progress_copying);
            activity.callAfterReady(1, activity.destPath);
        }
    }
}
