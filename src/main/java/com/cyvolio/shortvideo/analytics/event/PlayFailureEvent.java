package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 播放失败: the video and the player's error text.
 */
public class PlayFailureEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public PlayFailureEvent(long videoId, String gcid, String error) {
        this.params.put("videoId", String.valueOf(videoId));
        this.params.put("gcid", gcid);
        this.params.put("error", error);
    }

    @Override
    public String getEventName() {
        return "play_failure";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
