/*
 * Builds a GET call to the WeChat user-info endpoint. Its required access_token and openid match
 * the fields of WxOauthResponse, while lang is optional and may stay null.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.RequestBase;
import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;

@HttpMethod("GET")
@RestMethodUrl("https://api.weixin.qq.com/sns/userinfo")
public class WxUnionIdRequest extends RequestBase<WxUnionIdResponse> {
    @RequiredParam("access_token")
    public String access_token;

    @RequiredParam("openid")
    public String openid;

    @OptionalParam("lang")
    public String lang;
}
