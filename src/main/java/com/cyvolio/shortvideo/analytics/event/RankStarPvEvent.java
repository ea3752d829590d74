/*
 * Counts a rankstar_pv page view with referer and value strings stored at construction; getParams
 * returns that two-entry map by reference, so a caller's edits remain on the event.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 明星主播pv
 */
public class RankStarPvEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public RankStarPvEvent(String referer, String value) {
        params.put("referer", referer);
        params.put("value", value);
    }

    @Override
    public String getEventName() {
        return "rankstar_pv";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
