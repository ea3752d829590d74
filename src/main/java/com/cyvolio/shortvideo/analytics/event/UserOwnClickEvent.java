package com.cyvolio.shortvideo.analytics.event;

import android.text.TextUtils;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 用户自身独有的点击事件
 * 参数1	键名：pageName
 * 参数2	参数说明 点击页
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定    动态首页	  dynamic
 * 参数1	键名：clickType
 * 参数2	参数说明 点击事件
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定    编辑资料（edit），动态封面（cover）
 * 参数1	键名：clickUser
 * 参数2	参数说明 用户ID
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定   根据后台返回的用户ID号
 * 参数1	键名：videoId
 * 参数2	参数说明 视频ID
 * 参数3	类型        字符串
 * 参数4	可否为空   是
 * 参数5	字符规则规定   根据动态接口返回的视频ID
 * 当clickType 值为动态封面（cover）时必传
 */
public class UserOwnClickEvent implements AnalyticsEvent {
    private HashMap<String, String> params = null;

    public static UserOwnClickEvent create(String pageName, String clickType, long clickUser, long videoId) {
        UserOwnClickEvent event = new UserOwnClickEvent();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageName", pageName);
        params.put("clickType", clickType);
        // clickUser is a long written as text, so user 10086 is reported as "10086".
        params.put("clickUser", String.valueOf(clickUser));
        // videoId is added only for an exact, case-sensitive "cover" click type, as the header
        // requires; for any other type the videoId argument is dropped.
        if (TextUtils.equals(clickType, "cover")) {
            params.put("videoId", String.valueOf(videoId));
        }
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "user_own_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return this.params;
    }
}
