package cn.sybedor.android.service;

import android.content.Intent;

/**
 * What a watched dispatch is: its type (event, action, custom), the handler it ran on, the
 * intent and the part that handles it.
 */
class MnrInfo {
    final int type;
    final MnrSource source;
    final Intent intent;
    final Object owner;
    final long startTime;

    MnrInfo(int type, MnrSource source, Intent intent, Object owner) {
        this.type = type;
        this.source = source;
        this.intent = intent;
        this.owner = owner;
        this.startTime = android.os.SystemClock.uptimeMillis();
    }

    @Override
    public String toString() {
        return "type=" + type + ", intent=" + intent + ", owner=" + owner
                + (source == null ? "" : ", handler=" + source.getName());
    }
}
