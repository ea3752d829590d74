package com.cyvolio.shortvideo.report.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 上传页切到选视频.
 */
public class ChooseTabEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public ChooseTabEvent() {
        this.params.put("tab", "choose");
    }

    @Override
    public String getEventName() {
        return "upload_tab_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
