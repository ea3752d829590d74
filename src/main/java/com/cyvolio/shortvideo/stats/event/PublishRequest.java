package com.cyvolio.shortvideo.stats.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 发布点击 of a claimed or pasted video: the video, its title, the step and the options chosen.
 */
public class PublishRequest implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public PublishRequest(String gcid, String playUrl, String title, String from, long userId, String isOrigin, String isFriend, String topicTitle, String topic) {
        this.params.put("gcid", gcid);
        this.params.put("playUrl", playUrl);
        this.params.put("title", title);
        this.params.put("from", from);
        this.params.put("userId", String.valueOf(userId));
        this.params.put("isOrigin", isOrigin);
        this.params.put("isFriend", isFriend);
        this.params.put("topicTitle", topicTitle);
        this.params.put("topic", topic);
    }

    public PublishRequest(long userId, String playUrl, String source, String title, String from, String isOrigin, String isFriend, String topicTitle, String topic) {
        this.params.put("userId", String.valueOf(userId));
        this.params.put("playUrl", playUrl);
        this.params.put("source", source);
        this.params.put("title", title);
        this.params.put("from", from);
        this.params.put("isOrigin", isOrigin);
        this.params.put("isFriend", isFriend);
        this.params.put("topicTitle", topicTitle);
        this.params.put("topic", topic);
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
