/*
 * Counts a rankhero_pv page view tagged with the referer passed to the constructor; getParams
 * returns that one-entry map as it is, so a caller's edits stick.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 珍珠榜pv
 */
public class RankHeroPvEvent implements AnalyticsEvent {
    private HashMap<String, String> params = new HashMap<>();

    public RankHeroPvEvent(String referer) {
        params.put("referer", referer);
    }

    @Override
    public String getEventName() {
        return "rankhero_pv";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
