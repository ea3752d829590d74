/*
 * Internal callback from the muxer and video encoder, carrying a segment's progress keyed by
 * output path plus numeric error codes.
 */
package com.sensetime.stmobile.recoder.recoder;

public interface InnerRecordListener {
    int ERROR_WRITE_FILE = 1000;
    int ERROR_OPENGL = 1001;
    int ERROR_MUXER_START = 1002;
    int ERROR_MEDIACODEC = 1003;
    int ERROR_MUXER_ADD_TRACK = 1004;
    int ERROR_MEDIACODE_DATA_BLACK = 1005;
    int ERROR_AUDIO_ERROR = -3;

    void onRecord(long duration, String path);

    void onError(int error);
}
