/*
 * Counts a rankuser_pv page view whose only parameter is the constructor's referer; getParams
 * returns that same map instance every time, so a caller's changes persist.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 用户排行榜pv
 */
public class RankUserPvEvent implements AnalyticsEvent {
    private HashMap<String, String> params = new HashMap<>();

    public RankUserPvEvent(String referer) {
        params.put("referer", referer);
    }

    @Override
    public String getEventName() {
        return "rankuser_pv";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
