/*
 * Reports a tag_click event with one pageName parameter set in the constructor; getParams returns
 * the stored map directly, so a caller's edits remain.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 动态标签点击
 */
public class TagClickEvent implements AnalyticsEvent {
    private HashMap<String, String> params = new HashMap<>();

    public TagClickEvent(String pageName) {
        params.put("pageName", pageName);
    }

    @Override
    public String getEventName() {
        return "tag_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
