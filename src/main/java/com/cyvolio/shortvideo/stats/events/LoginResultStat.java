package com.cyvolio.shortvideo.stats.events;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 登录结果: the login type and the result code.
 */
public class LoginResultStat implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public LoginResultStat(String loginType, String result) {
        this.params.put("loginType", loginType);
        this.params.put("result", result);
    }

    @Override
    public String getEventName() {
        return "login_result";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
