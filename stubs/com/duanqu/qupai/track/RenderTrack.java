/* Stand-in for the closed Qupai video SDK (usage tracking), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.track;

import android.content.Context;

import com.duanqu.qupai.project.Project;

public class RenderTrack extends EventTrack {
    public RenderTrack(Context context) {
        super(context);
    }

    public void track(int eventId) {
        log("render", eventId, null);
    }

    public void track(int eventId, Project project) {
        log("render", eventId, project == null ? null : project.getDurationNano() + "ns");
    }
}
