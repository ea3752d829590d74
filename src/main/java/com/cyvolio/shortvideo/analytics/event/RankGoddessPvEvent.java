package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 女神榜浏览, with the page it was reached from.
 */
public class RankGoddessPvEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public RankGoddessPvEvent(String referer) {
        this.params.put("referer", referer);
    }

    @Override
    public String getEventName() {
        return "rank_goddess_pv";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
