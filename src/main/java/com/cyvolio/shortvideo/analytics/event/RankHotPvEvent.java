/*
 * Counts a rankhot_pv page view carrying only the constructor's referer; getParams returns the
 * stored map itself rather than a copy, so changes made through it stay.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 热度榜pv
 */
public class RankHotPvEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public RankHotPvEvent(String referer) {
        params.put("referer", referer);
    }

    @Override
    public String getEventName() {
        return "rankhot_pv";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
