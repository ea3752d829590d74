/*
 * Names a visitor_page_click event with no parameters; the map begins empty, and getParams returns
 * that one mutable instance each time.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 游客模式页面点击埋点
 */
public class VisitorPageClickEvent implements AnalyticsEvent {
    private HashMap<String, String> params = new HashMap<>();

    @Override
    public String getEventName() {
        return "visitor_page_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
