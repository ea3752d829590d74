/*
 * POST request carrying coordinates, city, and paging fields (index, pageSize) for a university
 * lookup. It keeps the base parameters as they are and parses results into
 * XlpsUnversityInfoResponse.
 */
package com.cyvolio.shortvideolib.location.network.universityinfo;

import com.common.network.XunleiHttpResponse;
import com.common.network.XunleiShortVideoRequest;

public class XlpsUnversityInfoRequest extends XunleiShortVideoRequest {

    public double lat;
    public double lng;
    public int index;
    public int pageSize;
    
    public long cityCode;
    public String cityName;

    public boolean needTicket = true;
    
    public XlpsUnversityInfoRequest(String url) {
        super(url, METHOD_POST);
    }
    @Override
    protected XunleiHttpResponse parseFromResult(String result) {
        return new XlpsUnversityInfoResponse(result);
    }

}
