package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 登录方式点击: qq, wechat, weibo, xiaomi or phone, with the page login was opened from.
 */
public class LoginClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public static LoginClickEvent create(String loginType, String pageName) {
        LoginClickEvent event = new LoginClickEvent();
        event.params.put("loginType", loginType);
        event.params.put("pageName", pageName);
        return event;
    }

    @Override
    public String getEventName() {
        return "login_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
