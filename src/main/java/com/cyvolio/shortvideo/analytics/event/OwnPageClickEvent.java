package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 我的 tab clicked.
 */
public class OwnPageClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public OwnPageClickEvent() {
    }

    @Override
    public String getEventName() {
        return "own_page_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
