package com.cyvolio.shortvideo.upload.task;

import android.content.Context;

import com.cyvolio.shortvideo.upload.event.UploadEventBus;

/**
 * Hears the state changes of one upload, by its id, while registered.
 */
public abstract class UploadObserver {

    private final String id;

    public UploadObserver(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void register() {
        UploadEventBus.getInstance().register(this);
    }

    public void unregister() {
        UploadEventBus.getInstance().unregister(this);
    }

    public abstract void onStateChanged(Context context, UploadState state);
}
