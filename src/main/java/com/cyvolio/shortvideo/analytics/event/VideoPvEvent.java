package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 视频详情pv
 * 参数1	键名：pageName
 * 参数2	参数说明 视频类型
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定   上传（upload）,推荐（recommend）,拍摄（camera）
 * 参数1	键名：pageTag
 * 参数2	参数说明 点击来源
 * 参数3	类型        字符串
 * 参数4	可否为空   是
 * 参数5	字符规则规定   搜索（strong），预加载（preload），自动播放（auto）
 * 参数1	键名：behavior
 * 参数2	参数说明 观看或者点赞
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定   观看（watch），点赞（like）
 */
public class VideoPvEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    /**
     * All three keys are always put; pageTag, which the header marks optional, becomes a null
     * value rather than a missing key when null is passed.
     */
    public VideoPvEvent(String pageName, String pageTag, String behavior) {
        params.put("pageName", pageName);
        params.put("pageTag", pageTag);
        params.put("behavior", behavior);
    }

    @Override
    public String getEventName() {
        return "video_pv";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
