/*
 * Wraps a raw JSON response string in the base response type, adding nothing.
 */
package com.cyvolio.shortvideolib.api.user;

import com.common.network.XunleiHttpResponseImp;

public class XunleiUserInfoResponse extends XunleiHttpResponseImp {

    public XunleiUserInfoResponse(String jsonStr){
        super(jsonStr);
    }
}
