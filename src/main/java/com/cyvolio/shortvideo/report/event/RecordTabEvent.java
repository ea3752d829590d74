package com.cyvolio.shortvideo.report.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 上传页切到拍摄.
 */
public class RecordTabEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public RecordTabEvent() {
        this.params.put("tab", "record");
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
