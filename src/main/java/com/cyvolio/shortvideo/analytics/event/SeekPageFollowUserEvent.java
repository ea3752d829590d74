/*
 * Reports a seek_page_follow_user event with followUserId and type strings stored at construction;
 * getParams returns the one map holding them, so a caller's changes to it persist.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 寻人页面关注多个用户
 */
public class SeekPageFollowUserEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public SeekPageFollowUserEvent(String followUserId, String type) {
        params.put("followUserId", followUserId);
        params.put("type", type);
    }

    @Override
    public String getEventName() {
        return "seek_page_follow_user";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
