package com.cyvolio.shortvideo.stat.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 发布页选择视频 clicked.
 */
public class ChooserRequest implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public ChooserRequest() {
    }

    @Override
    public String getEventName() {
        return "publish_chooser_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
