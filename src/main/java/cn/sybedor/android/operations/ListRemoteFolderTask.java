package cn.sybedor.android.operations;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import cn.sybedor.android.provider.FileCategory;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;

import java.util.ArrayList;

/**
 * Lists the upload's destination on the cloud drive (the entries between the two depths below
 * the folder) off the main thread. The entries become the screen's known remote paths, then the
 * local paths are checked against them.
 */
class ListRemoteFolderTask extends AsyncTask<Void, Void, ArrayList<RemoteFileInfo>> {

    private static final int PRO_CHECK_FILE = 4100;

    private final UploadFileActivity activity;
    private final String folder;
    private final int minDepth;
    private final int maxDepth;

    ListRemoteFolderTask(UploadFileActivity activity, String folder, int minDepth, int maxDepth) {
        this.activity = activity;
        this.folder = folder;
        this.minDepth = minDepth;
        this.maxDepth = maxDepth;
    }

    @Override
    protected ArrayList<RemoteFileInfo> doInBackground(Void... params) {
        ArrayList<RemoteFileInfo> result = new ArrayList<RemoteFileInfo>();
        Uri uri = FileUris.generateAllUri(folder, minDepth, maxDepth, FileCategory.ALL, -1, null,
                NotifyMode.NOT_DO, false);
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(uri, new String[] {"path", "type", "size"},
                    null, null, null);
            while (c != null && c.moveToNext()) {
                result.add(new RemoteFileInfo(c.getString(0), c.getInt(1) == 0, c.getLong(2)));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<RemoteFileInfo> entries) {
        for (RemoteFileInfo info : entries) {
            if (info.path != null) {
                activity.completedTasks.put(info.path, info);
            }
        }
        activity.handler.obtainMessage(PRO_CHECK_FILE, folder).sendToTarget();
    }
}
