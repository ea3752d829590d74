/*
 * Names a draft_box_click event with no parameters; the map begins empty, and getParams returns
 * the same instance on every call.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 草稿箱页面按钮点击埋点
 */
public class DraftBoxClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    @Override
    public String getEventName() {
        return "draft_box_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
