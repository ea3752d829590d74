/*
 * Maps the settings-update reply to one integer result code.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

/**
 * 功能说明：设置推送状态
 */
public class UpdateUserSettingResponse extends ResponseBase {
    @JsonProperty("result")
    public int result;
}
