package com.cyvolio.shortvideo.launcher.request;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.provider.dao.VideoItem;

import java.util.HashMap;

/**
 * 发布点击 of a local or pasted video: who publishes, what, from which step and with which options.
 */
public class PublishRequest implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public PublishRequest(long userId, String playUrl, String source, String description, String from) {
        this.params.put("userId", String.valueOf(userId));
        this.params.put("playUrl", playUrl);
        this.params.put("source", source);
        this.params.put("description", description);
        this.params.put("from", from);
    }

    public PublishRequest(long userId, VideoItem video, String title, String from, String isOrigin, String viewPermission, String setMiaopai, String setWechat, String setQq, String topicTitle, String topic) {
        this.params.put("userId", String.valueOf(userId));
        this.params.put("gcid", video == null ? "" : video.getGcid());
        this.params.put("title", title);
        this.params.put("from", from);
        this.params.put("isOrigin", isOrigin);
        this.params.put("viewPermission", viewPermission);
        this.params.put("setMiaopai", setMiaopai);
        this.params.put("setWechat", setWechat);
        this.params.put("setQq", setQq);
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
