package com.cyvolio.shortvideo.report.event;

import android.content.Context;
import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 加入原创作者 QQ 群 clicked.
 */
public class QqGroupJoinEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public static QqGroupJoinEvent create(Context context) {
        QqGroupJoinEvent event = new QqGroupJoinEvent();
        return event;
    }

    @Override
    public String getEventName() {
        return "qq_group_join";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
