package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 进入发现事件点击
 * 参数1	键名：clickName
 * 参数2	参数说明 点击事件
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定   搜索（search）， 发现历史（find_histroy）， 发现标签（find-attention），推荐用户（find_user），标签详情（info_user）、热门标签（hot_tag）、推荐用户（recommend_user）
 * 参数1	键名：clickType
 * 参数2	参数说明 点击入口
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定   点击入口，结果页
 */
public class DiscoveryPageClickEvent implements AnalyticsEvent {
    private HashMap<String, String> params = null;

    /**
     * clickName and clickType are put as given; the header lists allowed values and forbids empty
     * ones, but nothing here enforces either.
     */
    public static DiscoveryPageClickEvent create(String clickName, String clickType) {
        DiscoveryPageClickEvent event = new DiscoveryPageClickEvent();
        HashMap<String, String> params = new HashMap<>();
        params.put("clickName", clickName);
        params.put("clickType", clickType);
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "discovery_page_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return this.params;
    }
}
