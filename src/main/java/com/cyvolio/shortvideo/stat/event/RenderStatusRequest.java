package com.cyvolio.shortvideo.stat.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 视频合成状态, with its error text (empty when none).
 */
public class RenderStatusRequest implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public RenderStatusRequest(String status) {
        this.params.put("status", status);
    }

    @Override
    public String getEventName() {
        return "video_render_status";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
