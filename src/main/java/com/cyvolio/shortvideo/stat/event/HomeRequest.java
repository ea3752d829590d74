package com.cyvolio.shortvideo.stat.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 发布后回到首页.
 */
public class HomeRequest implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public HomeRequest() {
    }

    @Override
    public String getEventName() {
        return "publish_home_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
