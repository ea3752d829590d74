/*
 * Reports a seek_page_invite_friend event whose only parameter, type, is set in the constructor;
 * getParams returns that same map by reference.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 寻人页面点击邀请好友按钮
 */
public class SeekPageInviteFriendEvent implements AnalyticsEvent {
    private HashMap<String, String> params = new HashMap<>();

    public SeekPageInviteFriendEvent(String type) {
        params.put("type", type);
    }

    @Override
    public String getEventName() {
        return "seek_page_invite_friend";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
