package com.cyvolio.shortvideo.report.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 关注列表头像 clicked.
 */
public class FollowClickRequest implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public FollowClickRequest() {
    }

    @Override
    public String getEventName() {
        return "follow_header_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
