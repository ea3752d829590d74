package com.cyvolio.shortvideo.report.event;

import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppContext;

import java.util.HashMap;

/**
 * Reports a finished play together with whether the video came from the recommendations.
 */
public class PlayFinishedReporter {

    public static void report(String pageName, String action, String tag, String source, String gcid,
                              long videoId, boolean isRecommend) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageName", pageName);
        params.put("action", action);
        params.put("tag", tag);
        params.put("source", source);
        params.put("gcid", gcid);
        params.put("videoId", String.valueOf(videoId));
        params.put("isRecommend", isRecommend ? "1" : "0");
        EventReporter.report(AppContext.getContext(), "play_finished_recommend", params);
    }
}
