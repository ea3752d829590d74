/*
 * Requests a mobile code for a number from user.obtainMobileCode; unlike its neighbours it carries
 * no ticket annotation, and its reply is the shared CommonResultResponse.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.CommonResultResponse;

@RestMethodUrl("user.obtainMobileCode")
public class GetPhoneCodeRequest extends UserRequestBase<CommonResultResponse> {

    @RequiredParam("mobile")
    public String mobile;

    @RequiredParam("type")
    public String type;
    /**
     * Values for type, one for the login-by-mobile flow and one for binding a mobile.
     */
    public static final String TYPE_LOGIN_BY_MOBILE = "loginByMobile";
    public static final String TYPE_BIND_MOBILE = "bindMobile";
}
