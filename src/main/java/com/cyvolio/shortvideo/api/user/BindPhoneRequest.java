/*
 * Ticket-bearing call to user.bindMobile; callers set the mobile number and its mobileCode, both
 * required, before sending, and the reply parses into BindPhoneResponse.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

@RestMethodUrl("user.bindMobile")
@NeedTicket
public class BindPhoneRequest extends UserRequestBase<BindPhoneResponse> {

    @RequiredParam("mobile")
    public String mobile;

    @RequiredParam("mobileCode")
    public String mobileCode;

}
