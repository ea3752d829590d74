package com.cyvolio.shortvideo.report.event;

import android.content.Context;
import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 播放完成 of a pushed video: the page, the action, its tag, source, gcid and id.
 */
public class PlayFinishedEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public static PlayFinishedEvent create(Context context, String pageName, String action, String tag, String source, String gcid, long videoId) {
        PlayFinishedEvent event = new PlayFinishedEvent();
        event.params.put("pageName", pageName);
        event.params.put("action", action);
        event.params.put("tag", tag);
        event.params.put("source", source);
        event.params.put("gcid", gcid);
        event.params.put("videoId", String.valueOf(videoId));
        return event;
    }

    @Override
    public String getEventName() {
        return "play_finished";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
