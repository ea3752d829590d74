package com.cyvolio.shortvideo.analytics.event;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.NumberFormatUtils;
import com.cyvolio.shortvideo.share.PrefsHelper;

/**
 * 分享成功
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
public class ShareSuccessEvent implements AnalyticsEvent {

    private HashMap<String, String> params = null;
    private boolean recommend;

    /**
     * Rebuilds an event from cached strings. pageName, appName, shareType and source are always
     * put; the optional four are put only when non-empty, so their keys may be missing.
     */
    private static ShareSuccessEvent build(String pageName, String typeStyle, String appName,
                                           String tag, String gcid, String videoId, boolean recommend,
                                           String shareType, String source) {
        ShareSuccessEvent event = new ShareSuccessEvent();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageName", pageName);
        params.put("appName", appName);
        if (!TextUtils.isEmpty(typeStyle)) {
            params.put("typeStyle", typeStyle);
        }
        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }
        if (!TextUtils.isEmpty(gcid)) {
            params.put("gcid", gcid);
        }
        if (!TextUtils.isEmpty(videoId)) {
            params.put("videoId", videoId);
        }
        params.put("shareType", shareType);
        params.put("source", source);
        event.params = params;
        event.recommend = recommend;

        return event;
    }

    /**
     * Saves the share details as one JSON string through PrefsHelper, to be read back by
     * loadFromCache.
     */
    public static void store(String pageName, String typeStyle, String appName, String tag,
                             String gcid, long videoId, boolean recommend, String shareType,
                             String source) {
        // Stays null if JSON building throws; that null is still logged and passed to PrefsHelper.
        String cache = null;
        try {
            JSONObject json = new JSONObject();
            json.put("pageName", NumberFormatUtils.nullToEmpty(pageName));
            json.put("typeStyle", NumberFormatUtils.nullToEmpty(typeStyle));
            json.put("appName", NumberFormatUtils.nullToEmpty(appName));
            json.put("tag", NumberFormatUtils.nullToEmpty(tag));
            json.put("gcid", NumberFormatUtils.nullToEmpty(gcid));
            // Stored as text: a videoId of 0 becomes "0", which is non-empty, so build keeps it.
            json.put("videoId", String.valueOf(videoId));
            // Saved as "true" or "false" and parsed back with Boolean.parseBoolean on load.
            json.put("recommend", String.valueOf(recommend));
            json.put("shareType", shareType);
            json.put("source", source);
            cache = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.verbose("Hubble", "ShareSuccess storeCache = " + cache);
        PrefsHelper.setShareSuccess(cache);
    }

    /**
     * Returns null when nothing is cached, the cached text is empty, or it fails to parse as JSON.
     */
    public static ShareSuccessEvent loadFromCache() {
        ShareSuccessEvent event = null;
        String json = PrefsHelper.getShareSuccess();
        if (!TextUtils.isEmpty(json)) {
            LogUtils.verbose("Hubble", "ShareSuccess fromCache = " + json);
            try {
                JSONObject params = new JSONObject(json);
                // optString yields an empty string for a missing key, which build then treats as
                // absent for the optional fields.
                String pageName = params.optString("pageName");
                String typeStyle = params.optString("typeStyle");
                String appName = params.optString("appName");
                String tag = params.optString("tag");
                String gcid = params.optString("gcid");
                String videoId = params.optString("videoId");
                String recommend = params.optString("recommend");
                String shareType = params.optString("shareType");
                String source = params.optString("source");
                event = build(pageName, typeStyle, appName, tag, gcid, videoId, Boolean.parseBoolean(recommend), shareType, source);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return event;
    }

    @Override
    public String getEventName() {
        return "share_success";
    }

    @Override
    public HashMap<String, String> getParams() {
        return this.params;
    }

    public String getVideoId() {
        return params == null ? null : params.get("videoId");
    }

    public String getGcid() {
        return params == null ? null : params.get("gcid");
    }

    public boolean isRecommend() {
        return recommend;
    }

    /**
     * Valid only when both videoId and gcid are present and non-empty; build drops either key when
     * its cached value was empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(getVideoId()) && !TextUtils.isEmpty(getGcid());
    }
}
