/*
 * Analytics event named fans_page_click whose only parameter, pageUserId, is the given user id as
 * decimal text; getParams returns the map built in the constructor.
 */
package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

public class FansPageClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params;

    public FansPageClickEvent(long userId) {
        params = new HashMap<>();
        params.put("pageUserId", String.valueOf(userId));
    }

    @Override
    public String getEventName() {
        return "fans_page_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }

}
