package cn.sybedor.android.operations;

import android.content.ContentValues;
import android.text.TextUtils;

import java.io.File;

/**
 * One file to upload: the local file and the cloud-drive path it goes to (the destination folder
 * and the file's own name, or a new name chosen in a conflict).
 */
class UploadItem {
    final String localPath;
    final String remotePath;
    final String destDir;
    private final UploadFileActivity activity;

    UploadItem(UploadFileActivity activity, String localPath, String destDir) {
        this(activity, localPath, new File(destDir, new File(localPath).getName()).getPath(),
                destDir);
    }

    UploadItem(UploadFileActivity activity, String localPath, String remotePath, String destDir) {
        this.activity = activity;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.destDir = destDir;
    }

    /** The transfer row of the upload (type 0) for the transfer provider. */
    ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("account", activity.getAccount());
        cv.put("type", Integer.valueOf(0));
        cv.put("_from", localPath);
        cv.put("_to", remotePath);
        cv.put("net_type", Integer.valueOf(activity.netType));
        cv.put("priority", Integer.valueOf(activity.priority));
        if (!TextUtils.isEmpty(activity.transExtra)) {
            cv.put("extras", activity.transExtra);
        }
        return cv;
    }
}
