package cn.sybedor.android.operations;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.log.Logger;

/**
 * Queues the download tasks of the screen's paths off the main thread, then ends the screen with
 * the number of new tasks; a failure to queue cancels it with a toast.
 */
class DownloadStartTask extends AsyncTask<String, Void, Integer> {

    private final DownloadFileActivity activity;

    DownloadStartTask(DownloadFileActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            return activity.enqueueTasks();
        } catch (RuntimeException e) {
            Logger.e("DownloadStartTask", "Failed to queue downloads", e);
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        activity.dismissProgress("DownlaodFileActivity");
        if (count < 0) {
            activity.showToast(R.string.toast_failed_start_downlaod, Toast.LENGTH_SHORT);
            activity.cancel();
        } else {
            activity.finishWithCount(count);
        }
    }
}
