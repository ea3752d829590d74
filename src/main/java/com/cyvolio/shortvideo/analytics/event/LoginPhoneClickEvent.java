package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 手机登录点击: code or login.
 */
public class LoginPhoneClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public static LoginPhoneClickEvent create(String clickId) {
        LoginPhoneClickEvent event = new LoginPhoneClickEvent();
        event.params.put("clickId", clickId);
        return event;
    }

    @Override
    public String getEventName() {
        return "login_phone_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
