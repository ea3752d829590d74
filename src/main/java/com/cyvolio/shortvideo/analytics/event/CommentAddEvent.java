package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 评论添加
 * <p>
 * 参数1	键名：gcid
 * 参数2	参数说明 影片的标识id
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定   根据接口返回数据取pid字段
 * <p>
 * 参数1	键名：videoId
 * 参数2	参数说明 视频ID
 * 参数3	类型        字符串
 * 参数4	可否为空   是
 * 参数5	字符规则规定    根据接口返回的vid字段
 * <p>
 * 参数1	键名：cType
 * 参数2	参数说明 评论类型
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定     video(视频),Live(直播)
 * <p>
 * 参数1	键名：pageName
 * 参数2	参数说明 视频类型
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定    上传（upload），推荐（recommened），拍摄（camera）
 * <p>
 * 参数1	键名：source
 * 参数2	参数说明 评论来源
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定    视频详情（视频$视频标签$视频排序$拼接视频标签）,推荐列表（推荐），VIP频道页，置顶动态，好友动态
 */
public class CommentAddEvent implements AnalyticsEvent {
    /**
     * Null unless set by create, so a directly constructed instance reports null params.
     */
    private HashMap<String, String> params = null;

    /**
     * videoId is optional per the header, but as a long it is always written, e.g. 0 as "0"; the
     * other four strings are stored unchecked.
     */
    public static CommentAddEvent create(String gcid, long videoId, String cType, String pageName, String source) {
        CommentAddEvent event = new CommentAddEvent();
        HashMap<String, String> params = new HashMap<>();
        params.put("gcid", gcid);
        params.put("videoId", String.valueOf(videoId));
        params.put("cType", cType);
        params.put("pageName", pageName);
        params.put("source", source);
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "comment_add";
    }

    @Override
    public HashMap<String, String> getParams() {
        return this.params;
    }
}
