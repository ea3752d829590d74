package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 运营位点击: the operation position, the page and the campaign id (-1 for the default one).
 */
public class CampaignClickEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public CampaignClickEvent(String posId, String pageName, String campaignId) {
        this.params.put("posId", posId);
        this.params.put("pageName", pageName);
        this.params.put("campaignId", campaignId);
    }

    @Override
    public String getEventName() {
        return "campaign_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
