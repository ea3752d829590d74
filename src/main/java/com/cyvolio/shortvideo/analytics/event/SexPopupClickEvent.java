/*
 * Reports a sex_popup_click event whose single type parameter is stored at construction; getParams
 * returns that map itself, not a copy, each time.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 性别弹窗
 */
public class SexPopupClickEvent implements AnalyticsEvent {
    private HashMap<String, String> params = new HashMap<>();

    public SexPopupClickEvent(String type) {
        params.put("type", type);
    }

    @Override
    public String getEventName() {
        return "sex_popup_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
