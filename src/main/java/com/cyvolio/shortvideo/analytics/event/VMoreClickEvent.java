package com.cyvolio.shortvideo.analytics.event;

import android.content.Context;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 视频播放详情点击（特别是点击头像&视频利于分析）
 * 参数1	键名：pageName
 * 参数2	参数说明 点击页
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定    视频详情	 video
 * 参数1	键名：type
 * 参数2	参数说明 点击主体（头像或者视频播放区域）
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定    头像	 avatar.  视频区域 play
 */
public class VMoreClickEvent implements AnalyticsEvent {
    private HashMap<String, String> params = null;

    /**
     * pageName and type are stored as given; the header expects "video" for pageName and "avatar"
     * or "play" for type, but nothing enforces it.
     */
    public static VMoreClickEvent create(Context context, String pageName, String type) {
        VMoreClickEvent event = new VMoreClickEvent();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageName", pageName);
        params.put("type", type);
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "v_more_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return this.params;
    }
}
