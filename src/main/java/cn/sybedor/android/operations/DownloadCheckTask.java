package cn.sybedor.android.operations;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import cn.sybedor.android.provider.FileCategory;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;

import java.util.ArrayList;

/**
 * Looks at the entries the folder listing already knows (the screen's existing paths): a folder
 * is replaced by the files under it, a file is kept. The download paths are completed with them
 * off the main thread, then the downloads are queued.
 */
class DownloadCheckTask extends AsyncTask<String, Void, ArrayList<String>> {

    private final DownloadFileActivity activity;

    DownloadCheckTask(DownloadFileActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<String> doInBackground(String... params) {
        ArrayList<String> files = new ArrayList<String>();
        ArrayList existing = activity.existingPaths;
        if (existing == null) {
            return files;
        }
        for (Object o : existing) {
            String path = (String) o;
            ArrayList<String> under = filesUnder(path);
            if (under == null) {
                files.add(path);
            } else {
                files.addAll(under);
            }
        }
        return files;
    }

    /** The files below the folder at the path, or null when the path is not a folder. */
    private ArrayList<String> filesUnder(String path) {
        Uri self = FileUris.generateAllUri(path, 0, 0, FileCategory.ALL, -1, null,
                NotifyMode.NOT_DO, false);
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(self, new String[] {"type"}, null, null,
                    null);
            if (c == null || !c.moveToFirst() || c.getInt(0) != 0) {
                return null;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        ArrayList<String> result = new ArrayList<String>();
        Uri below = FileUris.generateAllUri(path, 1, 127, FileCategory.FILE, -1, null,
                NotifyMode.NOT_DO, false);
        try {
            c = activity.getContentResolver().query(below, new String[] {"path"}, null, null,
                    null);
            while (c != null && c.moveToNext()) {
                result.add(c.getString(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<String> files) {
        if (activity.isFinishing()) {
            return;
        }
        for (String f : files) {
            if (f != null && !activity.paths.contains(f)) {
                activity.paths.add(f);
            }
        }
        if (activity.paths.isEmpty()) {
            activity.dismissProgress("DownlaodFileActivity");
            activity.cancel();
        } else {
            new DownloadStartTask(activity).execute(new String[0]);
        }
    }
}
