/*
 * Carries the WeChat OAuth token reply: access and refresh tokens, the granted scope, openid and
 * unionid. Its access_token and openid match the two required fields of WxUnionIdRequest.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class WxOauthResponse extends ResponseBase {
    @JsonProperty("access_token")
    public String access_token;

    @JsonProperty("openid")
    public String openid;

    @JsonProperty("refresh_token")
    public String refresh_token;

    @JsonProperty("scope")
    public String scope;

    @JsonProperty("unionid")
    public String unionid;
}
