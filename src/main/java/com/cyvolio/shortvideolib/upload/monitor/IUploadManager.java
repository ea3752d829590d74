package com.cyvolio.shortvideolib.upload.monitor;

import android.os.Bundle;

/**
 * Uploads one file to the storage server and reports on it.
 */
public interface IUploadManager {

    /** Percent (0..100) of the file sent so far. */
    interface OnProgressListener {
        void onProgress(String key, String filePath, Long missionId, int percent);
    }

    /** The upload ended; status 1 means stored, 2 failed. */
    interface OnCompletionListener {
        void onComplete(String key, String filePath, Long missionId, int status);
    }

    /** Asked while uploading; true stops the upload. */
    interface OnCancelListener {
        boolean onCancel(String key, String filePath, Long missionId);
    }

    /**
     * Starts uploading path; extra holds what the storage needs (key, token, mission id).
     */
    void put(String path, OnProgressListener progressListener,
             OnCompletionListener completionListener, OnCancelListener cancelListener,
             Bundle extra);
}
