/*
 * Carries a required longitude and latitude plus an optional city code and name for
 * device.coordinate.report, marked as API version 1.1 with an optional ticket.
 */
package com.cyvolio.shortvideo.api.device;

import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@RestMethodUrl("device.coordinate.report")
@ApiVersion("1.1")
@OptionalTicket
public class CoordinateReportRequest extends ShortVideoRequestBase<CommonResultResponse>{
    @RequiredParam("lng")
    private String lng;
    @RequiredParam("lat")
    private String lat;
    @OptionalParam("cityCode")
    private String cityCode;
    @OptionalParam("cityName")
    private String cityName;
    /**
     * Takes lng before lat, both as doubles kept as String.valueOf text, e.g. 121.47 becomes
     * "121.47". Very small values use exponent form, so 0.0001 becomes "1.0E-4".
     */
    public CoordinateReportRequest(double lng, double lat,String cityCode,String cityName){
        this.lng = String.valueOf(lng);
        this.lat = String.valueOf(lat);
        this.cityCode = cityCode;
        this.cityName = cityName;
    }
}
