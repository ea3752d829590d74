/*
 * Reports an add_user_to_blacklist event. The constructor puts type and result into one map, and
 * getParams returns that same map on every call.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 把用户加入管理黑名单
 */
public class AddUserToBlacklistEvent implements AnalyticsEvent {
    private HashMap<String, String> params = new HashMap<>();

    public AddUserToBlacklistEvent(String type, String result) {
        params.put("type", type);
        params.put("result", result);
    }

    @Override
    public String getEventName() {
        return "add_user_to_blacklist";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
