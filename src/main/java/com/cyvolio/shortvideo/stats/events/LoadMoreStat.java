package com.cyvolio.shortvideo.stats.events;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 列表加载: the page, its tag and loadmore, refresh or open.
 */
public class LoadMoreStat implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public LoadMoreStat(String pageName, String tag, String loadType) {
        this.params.put("pageName", pageName);
        this.params.put("tag", tag);
        this.params.put("loadType", loadType);
    }

    @Override
    public String getEventName() {
        return "feed_load";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
