/*
 * Maps the nickname-change reply to one integer result code.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

/**
 * 功能说明：更改用户昵称
 */
public class UpdateUserNameResponse extends ResponseBase {
    @JsonProperty("result")
    public int result;
}
