/*
 * Event that carries an upload key, an upload state and an optional Bundle of extras. The state is
 * given as an int ordinal of UploadMission.UploadState. The static builders create extras tagged
 * as external, or tagged as local with a progress value.
 */
package com.cyvolio.shortvideolib.upload.monitor;

import android.os.Bundle;

import com.cyvolio.shortvideolib.upload.UploadMission;

public class UploadMonitorContent implements IMonitorContent<String> {

    public static final String LOCAL = "local";
    public static final String EXTERNAL = "external";
    public static final String TYPE = "type";
    public static final String PROGRESS = "progress";

    private String mKey = null;
    private UploadMission.UploadState mState = null;
    private Bundle mExtra = null;

    public UploadMonitorContent(String key, int state, Bundle extra) {
        super();
        mKey = key;
        // The int indexes UploadState.values(), so it must be from 0 to the number of constants
        // minus one.
        mState = UploadMission.UploadState.values()[state];
        mExtra = extra;
    }

    public UploadMission.UploadState getState() {
        return mState;
    }

    public Bundle getExtra() {
        return mExtra;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    public static Bundle buildExternal() {
        Bundle extra = new Bundle();
        extra.putString(TYPE, EXTERNAL);
        return extra;
    }

    public static Bundle buildProgress(int progress) {
        Bundle extra = new Bundle();
        extra.putInt(PROGRESS, progress);
        extra.putString(TYPE, LOCAL);
        return extra;
    }
}
