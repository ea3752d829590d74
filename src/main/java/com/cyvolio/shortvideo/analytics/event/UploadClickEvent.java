package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 上传按钮点击事件
 * 参数1	Key：pageName
 * 参数2	参数说明 点击页名称
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定   发现 位置-名称 （参考附录）
 * 参数1	Key：tag
 * 参数2	参数说明 点击内容（分组与名称）
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 */
public class UploadClickEvent implements AnalyticsEvent {
    private HashMap<String, String> params = null;

    /**
     * Both pageName and tag are required by the header but stored unchecked; instances not made
     * through create have null params.
     */
    public static UploadClickEvent create(String pageName, String tag) {
        UploadClickEvent event = new UploadClickEvent();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageName", pageName);
        params.put("tag", tag);
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "upload_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return this.params;
    }
}
