package com.cyvolio.shortvideo.upload.task;

import android.os.Bundle;

import com.cyvolio.shortvideo.upload.UploadMission;

/**
 * An upload's new state, with extras such as "progress" (0-100) and "type" ("external" for a
 * pasted link the server fetches).
 */
public class UploadEvent extends UploadState {

    private final int status;
    private final Bundle extras;

    public UploadEvent(String id, int status, Bundle extras) {
        super(id);
        this.status = status;
        this.extras = extras == null ? new Bundle() : extras;
    }

    public UploadMission.UploadState getStatus() {
        UploadMission.UploadState[] states = UploadMission.UploadState.values();
        return status >= 0 && status < states.length ? states[status] : UploadMission.UploadState.invalid;
    }

    public Bundle getExtras() {
        return extras;
    }
}
