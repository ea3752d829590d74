package com.cyvolio.shortvideo.stats.events;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 登录请求 from the feed: 1 to watch, 2 to follow.
 */
public class LoginRequestStat implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public LoginRequestStat(String reason) {
        this.params.put("reason", reason);
    }

    @Override
    public String getEventName() {
        return "login_request";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
