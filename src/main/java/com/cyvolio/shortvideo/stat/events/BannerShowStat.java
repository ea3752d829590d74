package com.cyvolio.shortvideo.stat.events;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * Banner 展示: the position, the page and the banner id.
 */
public class BannerShowStat implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public BannerShowStat(String position, String pageName, String bannerId) {
        this.params.put("position", position);
        this.params.put("pageName", pageName);
        this.params.put("bannerId", bannerId);
    }

    @Override
    public String getEventName() {
        return "banner_show";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
