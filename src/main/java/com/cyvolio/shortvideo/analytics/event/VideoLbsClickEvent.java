package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 视频点选定位事件点击
 * 参数1	键名：videoId
 * 参数2	参数说明 视频ID
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定    依据返回数据的vid字段
 * 参数1	键名：locationCode
 * 参数2	参数说明 区域编码
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定    依据返回数据district_code字段
 * 参数1	键名：locationName
 * 参数2	参数说明 地点名称
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定    依据返回数据district_name字段
 */
public class VideoLbsClickEvent implements AnalyticsEvent {
    private HashMap<String, String> params = null;

    /**
     * videoId is a long turned into text, so it is always present; locationCode and locationName
     * are stored unchecked even though the header forbids empty values.
     */
    public static VideoLbsClickEvent create(long videoId, String locationCode, String locationName) {
        VideoLbsClickEvent event = new VideoLbsClickEvent();
        HashMap<String, String> params = new HashMap<>();
        params.put("videoId", String.valueOf(videoId));
        params.put("locationCode", locationCode);
        params.put("locationName", locationName);
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "video_lbs_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return this.params;
    }
}
