/*
 * Wraps the result string of a university info request, adding nothing to the base class.
 */
package com.cyvolio.shortvideolib.location.network.universityinfo;

import com.common.network.XunleiHttpResponseImp;

public class XlpsUnversityInfoResponse extends XunleiHttpResponseImp {

    public XlpsUnversityInfoResponse(String result) {
        super(result);
    }

}
