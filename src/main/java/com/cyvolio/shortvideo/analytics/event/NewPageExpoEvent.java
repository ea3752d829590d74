package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 最新页曝光: the tab (new, city, school) and its name.
 */
public class NewPageExpoEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public NewPageExpoEvent(String tab, String tabName) {
        this.params.put("tab", tab);
        this.params.put("tabName", tabName);
    }

    @Override
    public String getEventName() {
        return "new_page_expo";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
