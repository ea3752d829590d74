package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 开屏点击: mute or entrance.
 */
public class OpenScreenClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public static OpenScreenClickEvent create(String clickId) {
        OpenScreenClickEvent event = new OpenScreenClickEvent();
        event.params.put("clickId", clickId);
        return event;
    }

    @Override
    public String getEventName() {
        return "open_screen_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
