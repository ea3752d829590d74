/*
 * Ticketed request that changes the current user's nickname; nickName is required, so the request
 * is built with a value for it.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * 功能说明：更改昵称请求
 */
@RestMethodUrl("user.updateNickName")
@NeedTicket
public class UpdateUserNameRequest extends UserRequestBase<UpdateUserNameResponse> {
    @RequiredParam("nickName")
    public String nickName;
}
