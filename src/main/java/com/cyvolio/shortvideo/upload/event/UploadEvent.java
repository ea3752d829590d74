package com.cyvolio.shortvideo.upload.event;

import android.os.Bundle;

/**
 * The state event an upload mission posts: its id (the upload time), the state's ordinal and its
 * extras.
 */
public class UploadEvent extends com.cyvolio.shortvideo.upload.task.UploadEvent {

    public UploadEvent(String id, int status, Bundle extras) {
        super(id, status, extras);
    }

    public static Bundle createProgressBundle(int progress) {
        Bundle bundle = new Bundle();
        bundle.putInt("progress", progress);
        return bundle;
    }

    public static Bundle createExternalBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "external");
        return bundle;
    }
}
