/*
 * Ticketed request that changes the current user's gender, sent as a required string, through the
 * HTTPS user base.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * 功能说明：更改用户性别请求
 */
@RestMethodUrl("user.updateGender")
@NeedTicket
public class UpdateUserSexRequest extends UserRequestBase<UpdateUserSexResponse> {
    @RequiredParam("gender")
    public String gender;
}
