package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 登录页打开, with the page it was opened from.
 */
public class LoginPreClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public static LoginPreClickEvent create(String pageName) {
        LoginPreClickEvent event = new LoginPreClickEvent();
        event.params.put("pageName", pageName);
        return event;
    }

    @Override
    public String getEventName() {
        return "login_pre_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
