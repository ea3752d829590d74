/*
 * Analytics event named help_tips_expo with a single type parameter taken from the constructor
 * argument; getParams returns that same map.
 */
package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

public class HelpTipsExpoEvent implements AnalyticsEvent {

    private HashMap<String, String> params;

    public HelpTipsExpoEvent(String type) {
        params = new HashMap<>();
        params.put("type", type);
    }

    @Override
    public String getEventName() {
        return "help_tips_expo";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }

}
