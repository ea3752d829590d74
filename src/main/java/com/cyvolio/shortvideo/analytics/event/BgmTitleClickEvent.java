/*
 * Reports a bgm_title_click event with pageName and bgmName fixed at construction; getParams hands
 * back the one stored map, not a copy, so a caller's changes persist.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * bgm标题点击事件
 */
public class BgmTitleClickEvent implements AnalyticsEvent {
    private HashMap<String, String> params = new HashMap<>();

    public BgmTitleClickEvent(String pageName, String bgmName) {
        params.put("pageName", pageName);
        params.put("bgmName", bgmName);
    }

    @Override
    public String getEventName() {
        return "bgm_title_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
