package com.cyvolio.shortvideo.stat.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 话题点击 on a page.
 */
public class ClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public ClickEvent(String pageName, String topicName) {
        this.params.put("pageName", pageName);
        this.params.put("topicName", topicName);
    }

    @Override
    public String getEventName() {
        return "topic_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
