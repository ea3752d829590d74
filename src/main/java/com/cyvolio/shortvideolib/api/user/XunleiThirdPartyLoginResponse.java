/*
 * The response type for the third-party login request; it adds nothing and passes the raw response
 * string to its base class.
 */
package com.cyvolio.shortvideolib.api.user;

import com.common.network.XunleiHttpResponseImp;

public class XunleiThirdPartyLoginResponse extends XunleiHttpResponseImp {

    public XunleiThirdPartyLoginResponse(String responseString) {
        super(responseString);
    }
}
