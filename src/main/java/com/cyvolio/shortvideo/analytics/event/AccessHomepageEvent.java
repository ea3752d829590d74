package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 访问他人主页, of the given user.
 */
public class AccessHomepageEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public AccessHomepageEvent(long userId) {
        this.params.put("userId", String.valueOf(userId));
    }

    @Override
    public String getEventName() {
        return "access_homepage";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
