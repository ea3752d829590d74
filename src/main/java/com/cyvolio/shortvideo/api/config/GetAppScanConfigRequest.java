/*
 * Builds the POST to syncAppDir.get that returns an AppScanConfigResponse, sending platform and
 * channel with fixed defaults, opVer, and an optional limit.
 */
package com.cyvolio.shortvideo.api.config;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;

@RestMethodUrl("syncAppDir.get")
@HttpMethod("POST")
public class GetAppScanConfigRequest extends ShortVideoRequestBase<AppScanConfigResponse> {
    public GetAppScanConfigRequest() {
        setIgnoreResponse(true);
    }

    @RequiredParam("platform")
    public String platform = "android";

    @RequiredParam("channel")
    public String channel = "inner";

    /**
     * opVer has no initializer, so it holds 0 unless the caller sets it before sending.
     */
    @RequiredParam("opVer")
    public long opVer;

    @OptionalParam("limit")
    public int limit;
}
