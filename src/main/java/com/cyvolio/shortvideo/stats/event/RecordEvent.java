package com.cyvolio.shortvideo.stats.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 拍摄页操作: the camera, the function used, flash and beauty on or off.
 */
public class RecordEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public RecordEvent(String camera, String funcName, String flash, String beauty) {
        this.params.put("camera", camera);
        this.params.put("funcName", funcName);
        this.params.put("flash", flash);
        this.params.put("beauty", beauty);
    }

    @Override
    public String getEventName() {
        return "record_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
