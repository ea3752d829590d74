package com.cyvolio.shortvideo.report.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 推荐关注: the groups and users followed at once.
 */
public class FollowReportParams implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public static FollowReportParams create(String groupIds, String userIds) {
        FollowReportParams event = new FollowReportParams();
        event.params.put("groupIds", groupIds);
        event.params.put("userIds", userIds);
        return event;
    }

    @Override
    public String getEventName() {
        return "follow_recommend";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
