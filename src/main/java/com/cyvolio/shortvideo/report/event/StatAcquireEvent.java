package com.cyvolio.shortvideo.report.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 积分获取 clicked on a page.
 */
public class StatAcquireEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public StatAcquireEvent(String pageName) {
        this.params.put("pageName", pageName);
    }

    @Override
    public String getEventName() {
        return "acquire_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
