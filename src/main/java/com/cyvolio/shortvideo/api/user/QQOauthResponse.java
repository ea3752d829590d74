/*
 * Maps the QQ user-info reply: ret and msg are both read as strings, alongside the nickname.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class QQOauthResponse extends ResponseBase{
    @JsonProperty("ret")
    public String ret;
    @JsonProperty("msg")
    public String msg;
    @JsonProperty("nickname")
    public String nickname;
}
