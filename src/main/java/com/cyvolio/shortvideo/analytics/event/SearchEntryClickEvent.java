/*
 * Reports a search_entry_click event with a single pageName parameter, and the static create
 * factory is the only path that fills it in.
 */
package com.cyvolio.shortvideo.analytics.event;

import android.content.Context;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 搜索入口点击
 * 参数1	键名：pageName
 * 参数2	参数说明 搜索入口点击页（除二级页）
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定   search( 搜索五)
 */
public class SearchEntryClickEvent implements AnalyticsEvent {

    /**
     * Stays null on an instance made by the default constructor until create assigns the finished
     * map.
     */
    private HashMap<String, String> params = null;

    public static SearchEntryClickEvent create(Context context, String pageName) {
        SearchEntryClickEvent event = new SearchEntryClickEvent();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageName", pageName);
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "search_entry_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        // Returns the map by reference, so the event shares its state with whoever changes it.
        return this.params;
    }
}
