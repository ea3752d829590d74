package com.cyvolio.shortvideo.report.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.HashMap;

/**
 * 领取页视频领取 of a video on a page.
 */
public class StatVideoGetEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public StatVideoGetEvent(ShortVideo video, String pageName) {
        this.params.put("gcid", video == null ? "" : video.gcid);
        this.params.put("videoId", video == null ? "" : String.valueOf(video.videoId));
        this.params.put("pageName", pageName);
    }

    @Override
    public String getEventName() {
        return "video_get";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
