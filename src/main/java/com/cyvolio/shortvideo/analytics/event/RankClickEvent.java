package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 榜单点击: which rank list, which part of the row (headinfo or cover), and the user and video.
 */
public class RankClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public static RankClickEvent create(String rankType, String clickArea, long userId, long videoId) {
        RankClickEvent event = new RankClickEvent();
        event.params.put("rankType", rankType);
        event.params.put("clickArea", clickArea);
        event.params.put("userId", String.valueOf(userId));
        event.params.put("videoId", String.valueOf(videoId));
        return event;
    }

    @Override
    public String getEventName() {
        return "rank_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
