package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.StringRawResponse;

/**
 * 功能说明：第三方登录
 */
@RestMethodUrl("user.loginByOAuth")
@StringRawResponse
public class ThirdPartyLoginRequest extends UserRequestBase<String> {

    /**
     * type 类型 qq:腾讯 wb:微博 wx:微信
     *
     */
    @RequiredParam("type")
    public String type;

    /** appId */
    @RequiredParam("oauthAppId")
    public String appId;

    /** openId（微博申请验证时获得） */
    @RequiredParam("openId")
    public String openId;

    /** token accessToken>应用获取的令牌 其他选填 */
    @RequiredParam("accessToken")
    public String accessToken;

    /** unionId */
    @OptionalParam(value = "unionId")
    public String unionId;

    /** cot，可为null */
    @OptionalParam(value = "cot")
    public String cot;
}
