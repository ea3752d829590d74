/*
 * Calls user.loginByMobile with a mobile number and its code, both required, and an optional cot;
 * @StringRawResponse and the String type argument make the reply arrive as raw text for the caller
 * to parse.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.StringRawResponse;

@RestMethodUrl("user.loginByMobile")
@StringRawResponse
public class PhoneLoginRequest extends UserRequestBase<String> {

    @RequiredParam("mobile")
    public String mobile;

    @RequiredParam("mobileCode")
    public String mobileCode;

    @OptionalParam("cot")
    public String cot;

}
