/* Stand-in for the closed Qupai video SDK (usage tracking), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.track;

import android.content.Context;
import android.util.Log;

/** Records SDK usage events; the stand-in has no tracking server and writes them to the log. */
public abstract class EventTrack {
    protected final Context context;

    protected EventTrack(Context context) {
        this.context = context;
    }

    protected void log(String what, int eventId, Object detail) {
        Log.i("QupaiTrack", what + " event " + eventId + (detail == null ? "" : " " + detail));
    }
}
