package cn.sybedor.android.operations;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import cn.sybedor.android.R;
import cn.sybedor.android.provider.FileCategory;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;

/**
 * Finds the checksum of the cloud image to share off the main thread, then asks the thumbnail
 * service for a screen-sized copy of it (request 100 with the path and checksum).
 */
class ThumbLoadTask extends AsyncTask<String, Void, String> {

    private final ShareImageActivity activity;
    private String path;

    ThumbLoadTask(ShareImageActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress("ShareImageActivity", R.string.progress_loading);
    }

    @Override
    protected String doInBackground(String... params) {
        path = params[0];
        Uri uri = FileUris.generateAllUri(path, 0, 0, FileCategory.FILE, -1, null,
                NotifyMode.NOT_DO, false);
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(uri, new String[] {"sha1"}, null, null, null);
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    protected void onPostExecute(String sha1) {
        if (!activity.isFinishing()) {
            activity.callAfterReady(100, path, sha1);
        }
    }
}
