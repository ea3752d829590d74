package com.cyvolio.shortvideo.utils;

/**
 * Told by the recorder when a recording is being saved and when the video file is ready.
 */
public interface RecordCallback {
    void showLoading();

    void onVideoReady(String savePath);
}
