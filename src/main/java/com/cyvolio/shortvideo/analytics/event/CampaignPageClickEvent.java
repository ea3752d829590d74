/*
 * Names a campaign_page_click event that carries no parameters, because getParams returns null
 * instead of a map.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 活动信息页面点击埋点
 */
public class CampaignPageClickEvent implements AnalyticsEvent {
    @Override
    public String getEventName() {
        return "campaign_page_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return null;
    }
}
