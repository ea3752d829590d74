package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * @ 点击, on the given page.
 */
public class AtClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public AtClickEvent(String pageName) {
        this.params.put("pageName", pageName);
    }

    @Override
    public String getEventName() {
        return "at_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
