/*
 * Builds the POST to configure.get that fetches the cloud configuration as a raw String. The
 * constructor reads the device guid and the app version from the Context, so both required fields
 * are set before the request can be sent. lastUpdateTime is optional and a caller sets it on the
 * instance.
 */
package com.cyvolio.shortvideo.api.config;

import android.content.Context;
import android.os.Bundle;

import com.michael.corelib.internet.core.NetWorkException;
import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.StringRawResponse;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.utils.AppInfoUtils;
import com.cyvolio.shortvideo.utils.GuidUtils;

@RestMethodUrl("configure.get")
@HttpMethod("POST")
@StringRawResponse
public class CloudConfigurationRequest extends ShortVideoRequestBase<String> {

    @RequiredParam("guid")
    private String guid;
    @RequiredParam("appVersion")
    private String appVersion;

    /**
     * Public and not set by the constructor, so it stays 0 unless the caller assigns it.
     */
    @OptionalParam("lastUpdateTime")
    public long lastUpdateTime;

    public CloudConfigurationRequest(Context context) {
        setIgnoreResponse(true);
        guid = GuidUtils.getGuid(context);
        appVersion = AppInfoUtils.getAppVersion(context);
    }

    /**
     * Adds nothing to the base headers and only delegates.
     */
    @Override
    protected Bundle getHeaderParams() throws NetWorkException {
        return super.getHeaderParams();
    }

    /**
     * Prints guid and appVersion but not lastUpdateTime.
     */
    @Override
    public String toString() {
        return "CloudConfigurationRequest{" +
                "guid='" + guid + '\'' +
                ", appVersion='" + appVersion + '\'' +
                "} " + super.toString();
    }
}
