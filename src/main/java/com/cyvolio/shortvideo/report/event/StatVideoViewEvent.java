package com.cyvolio.shortvideo.report.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.HashMap;

/**
 * 领取页视频播放 result (success or error).
 */
public class StatVideoViewEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public StatVideoViewEvent(ShortVideo video, String pageName, String result) {
        this.params.put("gcid", video == null ? "" : video.gcid);
        this.params.put("videoId", video == null ? "" : String.valueOf(video.videoId));
        this.params.put("pageName", pageName);
        this.params.put("result", result);
    }

    @Override
    public String getEventName() {
        return "video_view";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
