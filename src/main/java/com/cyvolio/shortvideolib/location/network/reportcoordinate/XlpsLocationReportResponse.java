/*
 * Wraps the result string of a coordinate report request, passing it unchanged to the base
 * response.
 */
package com.cyvolio.shortvideolib.location.network.reportcoordinate;

import com.common.network.XunleiHttpResponseImp;

public class XlpsLocationReportResponse extends XunleiHttpResponseImp{

    public XlpsLocationReportResponse(String result) {
        super(result);
        
    }

}
