/*
 * Maps the signature-update reply to one integer result code.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

/**
 * 功能说明：更新个性签名
 */
public class UpdateUserDescResponse extends ResponseBase {
    @JsonProperty("result")
    public int result;
}
