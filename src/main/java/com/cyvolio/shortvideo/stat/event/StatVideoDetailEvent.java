package com.cyvolio.shortvideo.stat.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.operation.banner.VideoBannerData;

import java.util.HashMap;

/**
 * 视频 banner 展示 of a video banner on a page.
 */
public class StatVideoDetailEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public static StatVideoDetailEvent create(VideoBannerData data, String pageName) {
        StatVideoDetailEvent event = new StatVideoDetailEvent();
        event.params.put("gcid", data == null ? "" : data.getGcid());
        event.params.put("bannerId", data == null ? "" : String.valueOf(data.getId()));
        event.params.put("pageName", pageName);
        return event;
    }

    @Override
    public String getEventName() {
        return "video_detail_show";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
