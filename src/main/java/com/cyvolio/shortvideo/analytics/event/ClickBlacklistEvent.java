/*
 * Names a click_blacklist event with no parameters; its map starts empty and getParams returns
 * that same empty, mutable map each time.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 管理黑名单页面点击
 */
public class ClickBlacklistEvent implements AnalyticsEvent {
    private HashMap<String, String> params = new HashMap<>();

    @Override
    public String getEventName() {
        return "click_blacklist";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
