/*
 * Maps the unbind reply's integer result code; the shown code gives its values no meaning.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

/**
 * 功能说明：小米推送反绑定接口返回
 */
public class UnBindMiPushResponse extends ResponseBase {
    @JsonProperty("result")
    public int result;
}
