package com.cyvolio.shortvideo.report.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 原创作者页关闭.
 */
public class CloseEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public CloseEvent() {
    }

    @Override
    public String getEventName() {
        return "original_user_close";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
