package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 运营位展示: the operation position, the page and the campaign id (-1 for the default one).
 */
public class CampaignShowEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public CampaignShowEvent(String posId, String pageName, String campaignId) {
        this.params.put("posId", posId);
        this.params.put("pageName", pageName);
        this.params.put("campaignId", campaignId);
    }

    @Override
    public String getEventName() {
        return "campaign_show";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
