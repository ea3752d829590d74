/*
 * Names a seek_page_expo event with no parameters; its empty map is created once, and getParams
 * returns that instance each time.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 寻人页面曝光
 */
public class SeekPageExpoEvent implements AnalyticsEvent {
    private HashMap<String, String> params = new HashMap<>();

    @Override
    public String getEventName() {
        return "seek_page_expo";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
