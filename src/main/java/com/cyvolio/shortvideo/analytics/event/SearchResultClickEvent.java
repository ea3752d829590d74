package com.cyvolio.shortvideo.analytics.event;

import android.content.Context;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 搜索结果页点击
 * 参数1	键名：keyInfo
 * 参数2	参数说明 检索内容
 * 参数3	类型        字符串
 * 参数4	可选值     1、用户头像 2、用户昵称 3、动态标签 4、投稿内容
 * 参数5	示例        2566123
 * 参数6	最长        20
 * <p>
 * 参数1	键名：pageName
 * 参数2	参数说明 点击页
 * 参数3	类型        字符串
 * 参数4	可选值     1、结果全 2、用户 3、动态
 * 参数5	示例        用户
 * 参数6	最长        6
 * <p>
 * 参数1	键名：clickType
 * 参数2	参数说明 点击事件来源
 * 参数3	类型        字符串
 * 参数4	可选值     1、点击入口 2、二级页
 * 参数5	示例        点击入口
 * 参数6	最长        6
 * <p>
 * 参数1	键名：info
 * 参数2	参数说明 检索内容
 * 参数3	类型        字符串
 * 参数4	可选值     1、用户头像 2、用户昵称 3、动态话题 4、投稿标题
 * 参数5	示例        2653678
 * 参数6	最长        20
 */
public class SearchResultClickEvent implements AnalyticsEvent {

    /**
     * Stays null until create assigns it, so only instances from create have parameters.
     */
    private HashMap<String, String> params = null;

    /**
     * All four values are stored as given, with no length check; the header's limits (20 for
     * keyInfo and info, 6 for pageName and clickType) are left to callers.
     */
    public static SearchResultClickEvent create(Context context, String keyInfo, String pageName, String clickType, String info) {
        SearchResultClickEvent event = new SearchResultClickEvent();
        HashMap<String, String> params = new HashMap<>();
        params.put("keyInfo", keyInfo);
        params.put("pageName", pageName);
        params.put("clickType", clickType);
        params.put("info", info);
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "search_result_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return this.params;
    }
}
