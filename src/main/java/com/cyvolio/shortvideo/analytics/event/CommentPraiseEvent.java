package com.cyvolio.shortvideo.analytics.event;

import android.content.Context;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 评论点赞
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
 * 参数1	键名：preUserId
 * 参数2	参数说明 评论的用户id
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定    根据接口返回的vid字段
 */
public class CommentPraiseEvent implements AnalyticsEvent {

    private HashMap<String, String> params = null;

    /**
     * Both ids are longs written as text, so preUserId 42 is reported as "42" and neither key is
     * ever missing; gcid is stored unchecked.
     */
    public static CommentPraiseEvent create(Context context, String gcid, long videoId, long preUserId) {
        CommentPraiseEvent event = new CommentPraiseEvent();
        HashMap<String, String> params = new HashMap<>();
        params.put("gcid", gcid);
        params.put("videoId", String.valueOf(videoId));
        params.put("preUserId", String.valueOf(preUserId));
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "comment_praise";
    }

    @Override
    public HashMap<String, String> getParams() {
        return this.params;
    }
}
