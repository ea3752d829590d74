package cn.sybedor.android.operations;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import cn.sybedor.android.provider.FileCategory;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;

/**
 * Looks up off the main thread whether the shared path is a folder, then offers the share
 * channels of a folder ("dlg:share_folder") or of a file ("dlg:share_file").
 */
class CreateLinkTask extends AsyncTask<String, Void, Boolean> {

    private final ShareFileLinkActivity activity;

    CreateLinkTask(ShareFileLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Uri uri = FileUris.generateAllUri(params[0], 0, 0, FileCategory.ALL, -1, null,
                NotifyMode.NOT_DO, false);
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(uri, new String[] {"type"}, null, null, null);
            return c != null && c.moveToFirst() && c.getInt(0) == 0;
        } catch (RuntimeException e) {
            return Boolean.FALSE;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean isFolder) {
        if (!activity.isFinishing()) {
            activity.showDialogFragment(isFolder ? "dlg:share_folder" : "dlg:share_file");
        }
    }
}
