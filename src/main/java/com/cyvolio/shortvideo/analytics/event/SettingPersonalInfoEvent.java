/*
 * Names a setting_personal_info event; params is never assigned in this class, so getParams
 * returns null and the event carries no parameters.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 进入个人资料设置页事件上报
 */
public class SettingPersonalInfoEvent implements AnalyticsEvent{
    private HashMap<String, String> params;

    @Override
    public String getEventName() {
        return "setting_personal_info";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }

}
