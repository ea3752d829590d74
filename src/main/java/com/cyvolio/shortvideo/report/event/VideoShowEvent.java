package com.cyvolio.shortvideo.report.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.HashMap;

/**
 * 视频展示 of a video on a page, with its tag.
 */
public class VideoShowEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public static VideoShowEvent create(ShortVideo video, String pageName, String tag) {
        VideoShowEvent event = new VideoShowEvent();
        event.params.put("gcid", video == null ? "" : video.gcid);
        event.params.put("videoId", video == null ? "" : String.valueOf(video.videoId));
        event.params.put("pageName", pageName);
        event.params.put("tag", tag);
        return event;
    }

    @Override
    public String getEventName() {
        return "video_show";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
