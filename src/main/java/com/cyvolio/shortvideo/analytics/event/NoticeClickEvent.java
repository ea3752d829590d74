package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 通知点击: the user opened a notification. Values are stored as given.
 */
public class NoticeClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params;

    public static NoticeClickEvent create(String noticeType, String gcid, String videoId,
                                          String userId, String url) {
        NoticeClickEvent event = new NoticeClickEvent();
        HashMap<String, String> params = new HashMap<>();
        params.put("noticeType", noticeType);
        params.put("gcid", gcid);
        params.put("videoId", videoId);
        params.put("userId", userId);
        params.put("url", url);
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "notice_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
