/*
 * Carries a result code, a message and the Weibo SDK's Oauth2AccessToken.
 */
package com.cyvolio.shortvideo.user.event;

public class WeiboLoginResult {
    public int code;
    public String message;
    public com.sina.weibo.sdk.auth.Oauth2AccessToken weiboAuth;
}
