/*
 * Reports a campaign_msg_click event with type and rowkey parameters put into the map at
 * construction; getParams returns that one map each time, and null inputs are stored as null
 * values.
 */
package com.cyvolio.shortvideo.analytics.event;

import android.content.Context;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 活动信息页面信息点击
 */
public class CampaignMsgClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public CampaignMsgClickEvent(Context context, String type, String rowkey) {
        params.put("type", type);
        params.put("rowkey", rowkey);
    }

    @Override
    public String getEventName() {
        return "campaign_msg_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
