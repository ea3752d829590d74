/*
 * Reports a tag_desc_click event whose only parameter, tagName, is set at construction; getParams
 * returns that same map instance on every call.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 动态描述点击
 */
public class TagDescClickEvent implements AnalyticsEvent {
    private HashMap<String, String> params = new HashMap<>();

    public TagDescClickEvent(String tagName) {
        params.put("tagName", tagName);
    }

    @Override
    public String getEventName() {
        return "tag_desc_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
