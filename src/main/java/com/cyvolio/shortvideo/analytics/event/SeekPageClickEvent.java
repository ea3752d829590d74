/*
 * Names a seek_page_click event with no parameters; the map starts empty, and getParams hands that
 * same mutable map back on each call.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 寻人页面点击
 */
public class SeekPageClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    @Override
    public String getEventName() {
        return "seek_page_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
