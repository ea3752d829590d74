package com.cyvolio.shortvideo.stats.events;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import android.content.Context;
import com.cyvolio.shortvideo.provider.dao.VideoItem;

import java.util.HashMap;

/**
 * 上传页点击: which item (a local video, or none for a pasted link) on which page.
 */
public class StatEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public StatEvent(Context context, VideoItem video, String pageName, String clickId) {
        this.params.put("gcid", video == null ? "" : video.getGcid());
        this.params.put("pageName", pageName);
        this.params.put("clickId", clickId);
    }

    public StatEvent(Context context, String pageName, String clickId) {
        this.params.put("pageName", pageName);
        this.params.put("clickId", clickId);
    }

    @Override
    public String getEventName() {
        return "upload_page_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
