package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 点击动态首页用户头像（包括自身）
 * 参数1	键名：pageName
 * 参数2	参数说明 点击页
 * 参数3	类型        字符串
 * 参数4	可否为空   是
 * 参数5	字符规则规定    动态首页	  dynamic
 * 参数1	键名：type
 * 参数2	参数说明 事件分类
 * 参数3	类型        字符串
 * 参数4	可否为空   是
 * 参数5	字符规则规定   上方推荐用户（recommened ），上方我的关注（ myfollow ）,下方置顶动态（top），下方好友动态（friend），下方更多动态（more）
 * 参数1	键名：clickUserId
 * 参数2	参数说明 被点击用户id
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定   用户id号
 */
public class AvatarClickEvent implements AnalyticsEvent {
    private HashMap<String, String> params = null;

    /**
     * clickUserId is a long, so it is never missing: 0 is reported as "0". pageName and type,
     * optional per the header, are still put when null.
     */
    public static AvatarClickEvent create(String pageName, String type, long clickUserId) {
        AvatarClickEvent event = new AvatarClickEvent();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageName", pageName);
        params.put("type", type);
        params.put("clickUserId", String.valueOf(clickUserId));
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "avatar_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return this.params;
    }
}
