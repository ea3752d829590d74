package com.cyvolio.shortvideo.analytics.event;

import android.content.Context;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.push.PushIconProvider;

import java.util.HashMap;

/**
 * 通知到达: a push was shown or handled. noticeType is the push's kind, gcid and videoId name
 * the video it points at (empty when none); isOpen tells whether the user allows notifications.
 */
public class NoticeEvent implements AnalyticsEvent {

    private final HashMap<String, String> params = new HashMap<>();

    public NoticeEvent(Context context, String noticeType, String gcid) {
        this(context, noticeType, gcid, "");
    }

    public NoticeEvent(Context context, String noticeType, String gcid, String videoId) {
        params.put("noticeType", noticeType);
        params.put("gcid", gcid);
        params.put("videoId", videoId);
        params.put("isOpen", PushIconProvider.isNotificationEnabled(context) ? "1" : "0");
    }

    @Override
    public String getEventName() {
        return "notice";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
