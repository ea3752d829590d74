package com.cyvolio.shortvideo.report.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 运营位点击 on a page, with the link it opens.
 */
public class ClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public ClickEvent(String pageName, String actionUrl) {
        this.params.put("pageName", pageName);
        this.params.put("actionUrl", actionUrl);
    }

    @Override
    public String getEventName() {
        return "operation_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
