package cn.sybedor.android.operations;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.TransProvider;

/**
 * Queues the screen's uploads in the transfer provider off the main thread, then ends the screen
 * with the number of tasks queued.
 */
class StartUploadTask extends AsyncTask<String, Void, Integer> {

    private final UploadFileActivity activity;

    StartUploadTask(UploadFileActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String... params) {
        ContentValues[] rows = new ContentValues[activity.pendingTasks.size()];
        int i = 0;
        for (Object item : activity.pendingTasks.values()) {
            rows[i++] = ((UploadItem) item).toContentValues();
        }
        try {
            return activity.getContentResolver().bulkInsert(TransProvider.getContentUri(), rows);
        } catch (RuntimeException e) {
            Logger.e("StartUploadTask", "Failed to queue uploads", e);
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        if (count < 0) {
            activity.showToast(R.string.toast_failed_start_upload, Toast.LENGTH_SHORT);
            activity.setResult(UploadFileActivity.RESULT_CANCELED);
            activity.finish();
        } else {
            activity.finishWithTaskCount(count);
        }
    }
}
