package com.cyvolio.shortvideo.upload.event;

/**
 * The outcome of a publish: code 0 done, 10003 failed, 10001 skipped, 10006 still uploading;
 * info is the text to show.
 */
public class VideoUploadEvent {
    public int code;
    public String info;

    public VideoUploadEvent(int code, String info) {
        this.code = code;
        this.info = info;
    }
}
