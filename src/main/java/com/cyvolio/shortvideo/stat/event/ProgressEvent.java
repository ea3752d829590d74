package com.cyvolio.shortvideo.stat.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 拍摄进度: the action and the recorded seconds.
 */
public class ProgressEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public ProgressEvent(String action, int duration) {
        this.params.put("action", action);
        this.params.put("duration", String.valueOf(duration));
    }

    @Override
    public String getEventName() {
        return "record_progress";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
