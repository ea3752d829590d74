/*
 * Builds a GET call to the WeChat OAuth access-token endpoint. It sends the app id, app secret,
 * authorization code and grant type as required parameters, and the reply is parsed into
 * WxOauthResponse.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.RequestBase;
import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;

@HttpMethod("GET")
@RestMethodUrl("https://api.weixin.qq.com/sns/oauth2/access_token")
public class WxOauthRequest extends RequestBase<WxOauthResponse> {
    @RequiredParam("appid")
    public String appid;

    @RequiredParam("secret")
    public String secret;

    @RequiredParam("code")
    public String code;

    @RequiredParam("grant_type")
    public String grant_type;
}
