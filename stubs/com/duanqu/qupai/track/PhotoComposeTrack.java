/* Stand-in for the closed Qupai video SDK (usage tracking), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.track;

import android.content.Context;

import java.util.Map;

public class PhotoComposeTrack extends EventTrack {
    public PhotoComposeTrack(Context context) {
        super(context);
    }

    public void track(int eventId, Map<String, Object> params) {
        log("photo compose", eventId, params);
    }
}
