package com.duanqu.qupai.photo;

/** Progress (percent) and completion (movie length, ms) of a photo movie. */
public interface PhotoComposeCallback {
    void onProgress(int progress);

    void onComplete(long duration);
}
