/*
 * Token data from WeChatApi.getAccessToken, with snake_case field names that match the JSON keys
 * WeChat returns.
 */
package com.cyvolio.shortvideo.api.weichat;

import java.io.Serializable;

public class WxOauthResponse implements Serializable {

    public String access_token;

    public String openid;

    public String unionid;

    public String refresh_token;

    public String scope;
}
