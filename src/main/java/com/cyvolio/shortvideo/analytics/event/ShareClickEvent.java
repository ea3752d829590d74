package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 分享点击
 * 参数1	键名：pageName
 * 参数2	参数说明 点击页名称
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定   发现 位置-名称 （参考附录）
 * 参数1	键名：typeStyle
 * 参数2	参数说明 视频类型
 * 参数3	类型        字符串
 * 参数4	可否为空   是
 * 参数5	字符规则规定   上传（upload），推荐（recommened），拍摄（camera）
 * 参数1	键名：appName
 * 参数2	参数说明 分享的平台
 * 参数3	类型        字符串
 * 参数4	可否为空   是
 * 参数5	字符规则规定    微信朋友圈 、微信好友 ，qq空间， QQ ，微博
 * 参数1	键名：gcid
 * 参数2	参数说明 视频或直播Id
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定   影片的标识id，根据接口返回数据取pid字段
 * 参数1	键名：tag
 * 参数2	参数说明 视频标签
 * 参数3	类型        字符串
 * 参数4	可否为空   是
 * 参数5	字符规则规定
 * 参数1	键名：videoId
 * 参数2	参数说明 视频ID
 * 参数3	类型        字符串
 * 参数4	可否为空   是
 * 参数5	字符规则规定   由接口返回视频id
 * 参数1	键名：shareType
 * 参数2	参数说明 分享类型
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定   视频（video），直播（live）
 * 参数1	键名：source
 * 参数2	参数说明 发现tab点击分享来源（结果） 动态tab点击分享来源（资料）
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定   视频详情、推荐列表、VIP频道页、置顶动态、好友动态 等
 */
public class ShareClickEvent implements AnalyticsEvent {

    /**
     * Null until create fills it; instances made any other way report no parameters.
     */
    private HashMap<String, String> params = null;

    /**
     * Every key is always put, even when the header marks it optional, so a null argument becomes
     * a null value rather than a missing key.
     */
    public static ShareClickEvent create(String pageName, String typeStyle, String appName,
                                         String tag, String gcid, long videoId, String shareType, String source) {
        ShareClickEvent event = new ShareClickEvent();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageName", pageName);
        params.put("typeStyle", typeStyle);
        params.put("appName", appName);
        params.put("tag", tag);
        params.put("gcid", gcid);
        // videoId always gets a value: 12345 becomes "12345", and 0 becomes "0", never an empty
        // string.
        params.put("videoId", String.valueOf(videoId));
        params.put("shareType", shareType);
        params.put("source", source);
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "share_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
