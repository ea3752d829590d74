package com.cyvolio.shortvideo.analytics.event;

import android.content.Context;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 搜索
 * 参数1	键名：clickType
 * 参数2	参数说明 点击事件
 * 参数3	类型        字符串
 * 参数4	可选值
 *          value 值	含义说明	示例
 *          content	内容搜索	检索
 *          tag	标签搜索	搜索标签
 * <p>
 * 参数5	示例        内容
 * 参数6	最长        6
 */
public class SearchSendEvent implements AnalyticsEvent {

    private HashMap<String, String> params = null;

    /**
     * Puts clickType and also sendType, which the header does not list; both are stored as given,
     * so a null argument becomes a null value.
     */
    public static SearchSendEvent create(Context context, String clickType, String sendType) {
        SearchSendEvent event = new SearchSendEvent();
        HashMap<String, String> params = new HashMap<>();
        params.put("clickType", clickType);
        params.put("sendType", sendType);
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "search_send";
    }

    @Override
    public HashMap<String, String> getParams() {
        return this.params;
    }
}
