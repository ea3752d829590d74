package com.cyvolio.shortvideo.report.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 榜单页来源.
 */
public class ReferrerEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public ReferrerEvent(String referer) {
        this.params.put("referer", referer);
    }

    @Override
    public String getEventName() {
        return "page_referrer";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
