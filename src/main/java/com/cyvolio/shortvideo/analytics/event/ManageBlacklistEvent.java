/*
 * Reports a manage_blacklist event. Its single result string, set in the constructor, is the only
 * entry in the map that getParams returns on every call.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

public class ManageBlacklistEvent implements AnalyticsEvent {
    private HashMap<String, String> params = new HashMap<>();

    public ManageBlacklistEvent(String result) {
        params.put("result", result);
    }

    @Override
    public String getEventName() {
        return "manage_blacklist";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
