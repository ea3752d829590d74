/*
 * Ticketed request, sent through the user base, that unbinds one linked account of the current
 * user, chosen by the userAccountType string.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

@RestMethodUrl("user.unbindAccount")
@NeedTicket
public class UnBindRequest extends UserRequestBase<UnBindResponse> {

    @RequiredParam("userAccountType")
    public String userAccountType;
}
