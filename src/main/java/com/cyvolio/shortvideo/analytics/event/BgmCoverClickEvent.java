/*
 * Reports a bgm_cover_click event with the page name and background-music name given to the
 * constructor; getParams returns that same map instance, so a caller's edits to it persist.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * bgm封面图片点击
 */
public class BgmCoverClickEvent implements AnalyticsEvent {
    private HashMap<String, String> params = new HashMap<>();

    public BgmCoverClickEvent(String pageName, String bgmName) {
        params.put("pageName", pageName);
        params.put("bgmName", bgmName);
    }

    @Override
    public String getEventName() {
        return "bgm_cover_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
