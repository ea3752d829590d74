package com.cyvolio.shortvideo.analytics.event;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * 关注行为点击事件
 * 点击事件
 * 参数1	键名：pageName
 * 参数2	参数说明 点击页
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定    视频首页	video_home
 * 发现页	
 * 动态点赞	 praise
 * 动态免费好用推荐	 recommend
 * 动态底部好友频道	normal
 * 标签列表	tag
 * 热门飙升标签	hot_tag
 *
 * 参数1	键名：type
 * 参数2	参数说明 事件分类
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定    用户 user
 * 动态标签 tag
 *
 * 参数1	键名：attention_user
 * 参数2	参数说明 关注（取消）的对象
 * 参数3	类型        字符串
 * 参数4	可否为空   是(当type为user时必传)
 * 参数5	字符规则规定   根据后台返回为准
 *
 * 参数1	键名：attention_tag
 * 参数2	参数说明 关注（取消）的标签
 * 参数3	类型        字符串
 * 参数4	可否为空   是(当type为tag时必传)
 * 参数5	字符规则规定   根据后台返回为准
 *
 * 参数1	键名：attention_type
 * 参数2	参数说明 事件类型
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定    关注 attention
 * 取消关注  no_attention
 *
 * 参数1	键名：preType
 * 参数2	参数说明 关注对象的底层埋点类型
 * 参数3	类型        字符串
 * 参数4	可否为空   否
 * 参数5	字符规则规定    搜索（strong），预加载（preload），自动播放（auto）
 */
public class AttentionClickEvent implements AnalyticsEvent {
    private HashMap<String, String> params = null;

    /**
     * pageName, type and preType are always put as given; only the target key depends on type.
     */
    public static AttentionClickEvent create(Context context, String pageName, String type, String targetId, boolean attention, String preType) {
        AttentionClickEvent event = new AttentionClickEvent();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageName", pageName);
        params.put("type", type);
        // targetId lands under attention_user for type "user", under attention_tag for "tag", and
        // is dropped for any other type, null included.
        if (TextUtils.equals("user", type)) {
            params.put("attention_user", targetId);
        } else if (TextUtils.equals("tag", type)) {
            params.put("attention_tag", targetId);
        }
        // The boolean maps to "attention" when true and "no_attention" when false, the two values
        // the header allows.
        params.put("attention_type", attention ? "attention" : "no_attention");
        params.put("preType", preType);
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "attention_click";
    }

    @Override
    public HashMap<String, String> getParams() {
        return this.params;
    }
}
