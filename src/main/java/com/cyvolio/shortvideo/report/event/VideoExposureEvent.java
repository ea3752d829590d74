package com.cyvolio.shortvideo.report.event;

import android.content.Context;
import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.HashMap;

/**
 * 视频曝光 of a video on a page, with its tag.
 */
public class VideoExposureEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public static VideoExposureEvent create(Context context, ShortVideo video, String pageName, String tag) {
        VideoExposureEvent event = new VideoExposureEvent();
        event.params.put("gcid", video == null ? "" : video.gcid);
        event.params.put("videoId", video == null ? "" : String.valueOf(video.videoId));
        event.params.put("pageName", pageName);
        event.params.put("tag", tag);
        return event;
    }

    public static VideoExposureEvent build(Context context, ShortVideo video, String pageName, String tag) {
        return create(context, video, pageName, tag);
    }

    @Override
    public String getEventName() {
        return "video_exposure";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
