package com.cyvolio.shortvideo.stat.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 发布页预览 clicked.
 */
public class PreviewRequest implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public PreviewRequest() {
    }

    @Override
    public String getEventName() {
        return "publish_preview_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
