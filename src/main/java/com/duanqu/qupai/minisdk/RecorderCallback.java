package com.duanqu.qupai.minisdk;

/** What the recorder view reports while and after it records. */
public interface RecorderCallback {

    /** Total recorded time (ms) so far, parts before this one included. */
    void onProgress(long duration);

    void onError(RecorderInterface.ReturnCode returnCode);

    /** The device cannot keep up with the chosen frame rate or effects. */
    void poorCpu();

    /** One part has ended; its length in ms. */
    void onPartCompletion(long milliSeconds);

    /** The whole recording was written (video or project json). */
    void OnCompletion();
}
