package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 消息 tab clicked.
 */
public class OwnMessagePageClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public OwnMessagePageClickEvent() {
    }

    @Override
    public String getEventName() {
        return "own_message_page_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
