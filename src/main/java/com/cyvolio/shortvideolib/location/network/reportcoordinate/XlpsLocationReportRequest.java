/*
 * POST request that reports the user's coordinates and city, parsing its result as
 * XlpsLocationReportResponse. getParams takes the base parameters and adds version "1.1". When
 * either the xlt or the xluid ticket parameter is missing, it drops both and signs the request
 * with the logged-in user's T value and secret key, read from LoginSDKManager.
 */
package com.cyvolio.shortvideolib.location.network.reportcoordinate;

import android.text.TextUtils;

import com.common.network.HttpSig;
import com.common.network.XunleiHttpResponse;
import com.common.network.XunleiShortVideoRequest;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.login.LoginSDKManager;
import com.cyvolio.shortvideolib.user.User;

import java.util.Map;

public class XlpsLocationReportRequest extends XunleiShortVideoRequest {

    //the longitude and latitude of location
    public double lat;
    public double lng;
    
    public long cityCode;
    public String cityName;
    public XlpsLocationReportRequest(String url) {
        super(url, METHOD_POST);
    }

    @Override
    protected XunleiHttpResponse parseFromResult(String result) {
        return new XlpsLocationReportResponse(result);
    }

    public boolean needTicket = true;

    @Override
    public Map<String, String> getParams() {

        Map<String, String> params = super.getParams();

        params.put("v", "1.1");
        final String xlt = params.get("xlt");
        final String xluid = params.get("xluid");
        // without a ticket, sign the request with the current user's credentials instead
        if (TextUtils.isEmpty(xlt) || TextUtils.isEmpty(xluid)) {
            params.remove("xlt");
            params.remove("xluid");

            User user = LoginSDKManager.getInstance(
                    XunleiShortVideoSdkImpl.getApplicationContext())
                    .getmCurrentUser();
            // With no current user the ticket keys are still dropped, but no t is added and the
            // sig is not recomputed.
            if (user != null) {
                params.put("t", user.getT());
                // The earlier sig is removed before getSig runs, so the map passed to it holds t
                // and v but no earlier signature.
                params.remove("sig");
                params.put("sig",
                        HttpSig.getSig(params, SdkConfig.getSecretKey(),
                                user.getUserSecretKey()));
            }
        }
        return params;
    }
}
