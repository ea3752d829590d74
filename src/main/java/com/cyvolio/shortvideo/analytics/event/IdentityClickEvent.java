/*
 * Analytics event named identity_click, built through create, which stores the click type under
 * the key type in a new map; getParams returns that map, and an instance made with the default
 * constructor has null params.
 */
package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

public class IdentityClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params;

    public static IdentityClickEvent create(String clickType) {
        IdentityClickEvent event = new IdentityClickEvent();
        HashMap<String, String> params = new HashMap();
        params.put("type", clickType);
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "identity_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }

}
