/*
 * Retrofit endpoints for WeChat OAuth login. getAccessToken exchanges an authorization code for a
 * WxOauthResponse. That response's access_token and openid then feed getUserInfo, which returns
 * the WxUnionIdResponse profile, so the two calls must run in that order.
 */
package com.cyvolio.shortvideo.api.weichat;

import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 微信授权
 */
public interface WeChatApi {


    @POST("sns/oauth2/access_token")
    @FormUrlEncoded
    YLCallImpl<WxOauthResponse> getAccessToken(
            @Field("appid") String appid,
            @Field("secret") String secret,
            @Field("grant_type") String grantType,
            @Field("code") String code);

    @POST("sns/userinfo")
    @FormUrlEncoded
    YLCallImpl<WxUnionIdResponse> getUserInfo(
            @Field("access_token") String accessToken,
            @Field("openid") String openId,
            @Field("lang") String lang);
}
