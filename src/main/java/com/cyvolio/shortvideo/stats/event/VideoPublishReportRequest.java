package com.cyvolio.shortvideo.stats.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.HashMap;

/**
 * 发布结果 of a claimed video: the video, its title, the result text and the options.
 */
public class VideoPublishReportRequest implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public static VideoPublishReportRequest create(ShortVideo video, String title, String result, String isOrigin, String isFriend, String topicTitle, String topic) {
        VideoPublishReportRequest event = new VideoPublishReportRequest();
        event.params.put("gcid", video == null ? "" : video.gcid);
        event.params.put("videoId", video == null ? "" : String.valueOf(video.videoId));
        event.params.put("title", title);
        event.params.put("result", result);
        event.params.put("isOrigin", isOrigin);
        event.params.put("isFriend", isFriend);
        event.params.put("topicTitle", topicTitle);
        event.params.put("topic", topic);
        return event;
    }

    @Override
    public String getEventName() {
        return "video_publish_result";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
