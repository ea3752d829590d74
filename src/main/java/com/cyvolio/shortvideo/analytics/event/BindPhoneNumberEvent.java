/*
 * Reports a bind_phonenumber event whose type and clickType strings go into the map at
 * construction; getParams returns that single map by reference each time.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 绑定手机号码
 */
public class BindPhoneNumberEvent implements AnalyticsEvent {
    private HashMap<String, String> params = new HashMap<>();

    public BindPhoneNumberEvent(String type, String clickType) {
        params.put("type", type);
        params.put("clickType", clickType);
    }

    @Override
    public String getEventName() {
        return "bind_phonenumber";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
