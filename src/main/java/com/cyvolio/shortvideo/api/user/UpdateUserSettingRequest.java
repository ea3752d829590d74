/*
 * Sends the user's settings as one required string; how the individual settings are packed into
 * that string is left to the caller.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * 功能说明：0 没设置， 1 关闭， 2 打开
 */
@RestMethodUrl("user.updateSetting")
@NeedTicket
public class UpdateUserSettingRequest extends UserRequestBase<UpdateUserSettingResponse> {
    @RequiredParam("settings")
    public String settings;
}
