package com.cyvolio.shortvideo.upload.event;

/**
 * An upload's progress in percent, for the publish bar of the user's video list.
 */
public class VideoUploadStatusEvent {
    public int status;

    public VideoUploadStatusEvent(int status) {
        this.status = status;
    }
}
