package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 消息页分区点击: praise, notice, visitor, own_at or message.
 */
public class OwnMessageAreaClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public OwnMessageAreaClickEvent(String clickArea) {
        this.params.put("clickArea", clickArea);
    }

    @Override
    public String getEventName() {
        return "own_message_area_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
