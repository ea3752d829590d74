package com.cyvolio.shortvideo.api.weichat;

import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.a.c;
import retrofit2.a.e;
import retrofit2.a.o;

/**
 * 微信授权
 */
public interface WeChatApi {


    /**
     * Called first: the access_token and openid it returns are the inputs getUserInfo needs.
     */
    @o(a = "sns/oauth2/access_token")
    @e
    YLCallImpl<WxOauthResponse> getAccessToken(
            @c(a = "appid") String appid,
            @c(a = "secret") String secret,
            @c(a = "grant_type") String grantType,
            @c(a = "code") String code);

    @o(a = "sns/userinfo")
    @e
    YLCallImpl<WxUnionIdResponse> getUserInfo(
            @c(a = "access_token") String accessToken,
            @c(a = "openid") String openId,
            @c(a = "lang") String lang);
}
