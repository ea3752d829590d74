package com.cyvolio.shortvideo.report.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.provider.dao.VideoItem;

import java.util.HashMap;

/**
 * 发布点击 of a local or pasted video on the older publish screen.
 */
public class PublishRequest implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public PublishRequest(long userId, VideoItem video, String topic, String from) {
        this.params.put("userId", String.valueOf(userId));
        this.params.put("gcid", video == null ? "" : video.getGcid());
        this.params.put("topic", topic);
        this.params.put("from", from);
    }

    public PublishRequest(long userId, String playUrl, String source, String topic, String from) {
        this.params.put("userId", String.valueOf(userId));
        this.params.put("playUrl", playUrl);
        this.params.put("source", source);
        this.params.put("topic", topic);
        this.params.put("from", from);
    }

    @Override
    public String getEventName() {
        return "publish_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
