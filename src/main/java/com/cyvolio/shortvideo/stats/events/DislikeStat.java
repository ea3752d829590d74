package com.cyvolio.shortvideo.stats.events;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.HashMap;

/**
 * 不感兴趣 on a video.
 */
public class DislikeStat implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public DislikeStat(ShortVideo video, String action) {
        this.params.put("gcid", video == null ? "" : video.gcid);
        this.params.put("videoId", video == null ? "" : String.valueOf(video.videoId));
        this.params.put("action", action);
    }

    @Override
    public String getEventName() {
        return "video_dislike";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
