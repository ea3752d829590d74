package cn.sybedor.android.service.impl.fileinfo;

/**
 * Told when a sync task has run; result is false when the task was stopped before its end.
 */
interface SyncTaskListener {
    void onComplete(SyncTask task, boolean result);
}
