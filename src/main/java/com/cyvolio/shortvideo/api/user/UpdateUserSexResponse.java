/*
 * Maps the gender-change reply to one integer result code.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

/**
 * 功能说明：更改用户性别返回
 */
public class UpdateUserSexResponse extends ResponseBase{
    @JsonProperty("result")
    public int result;
}
