/*
 * Declares a GET call to the QQ Graph user-info endpoint with three required parameters (consumer
 * key, access token, openid), whose reply is mapped into QQOauthResponse rather than the app's own
 * response base.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.RequestBase;
import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;

@HttpMethod("GET")
@RestMethodUrl("https://graph.qq.com/user/get_user_info")
public class QQOauthRequest extends RequestBase<QQOauthResponse>{
    @RequiredParam("oauth_consumer_key")
    public String oauth_consumer_key;
    @RequiredParam("access_token")
    public String access_token;
    @RequiredParam("openid")
    public String openid;
}
