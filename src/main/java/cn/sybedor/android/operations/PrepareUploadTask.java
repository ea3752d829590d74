package cn.sybedor.android.operations;

import android.os.AsyncTask;

/**
 * Before the uploads are queued: a large batch (more than 100 files) is confirmed by the user
 * first (the count dialog); a smaller one starts at once.
 */
class PrepareUploadTask extends AsyncTask<Void, Void, Integer> {

    static final int CONFIRM_COUNT = 100;
    private static final String DLG_UPLOAD_COUNT_CONF = "dlg:upload_count_confirm";

    private final UploadFileActivity activity;

    PrepareUploadTask(UploadFileActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return activity.pendingTasks.size();
    }

    @Override
    protected void onPostExecute(Integer count) {
        if (activity.isFinishing()) {
            return;
        }
        if (count > CONFIRM_COUNT) {
            activity.showConflictDialog(DLG_UPLOAD_COUNT_CONF, null, null);
        } else {
            activity.startUploadAll();
        }
    }
}
