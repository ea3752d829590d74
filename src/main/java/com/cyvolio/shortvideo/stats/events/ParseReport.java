package com.cyvolio.shortvideo.stats.events;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.api.video.parse.VideoLinkParseResponse;

import java.util.HashMap;

/**
 * 链接解析结果: the parsed video, the user's text and the parse status.
 */
public class ParseReport implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public ParseReport(VideoLinkParseResponse response, String description, String status) {
        this.params.put("source", response == null ? "" : response.source);
        this.params.put("playUrl", response == null ? "" : response.playUrl);
        this.params.put("description", description);
        this.params.put("status", status);
    }

    @Override
    public String getEventName() {
        return "video_parse_result";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
