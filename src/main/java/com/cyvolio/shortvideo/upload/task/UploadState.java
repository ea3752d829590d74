package com.cyvolio.shortvideo.upload.task;

/**
 * A state report about one upload, named by the upload's id.
 */
public class UploadState {

    private final String id;

    public UploadState(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
