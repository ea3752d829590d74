/*
 * Requests ad orders for one ad position by sending its position id to adp.get in a POST; the
 * reply is parsed as AdpGetResponse.
 */
package com.cyvolio.shortvideo.api.adp;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;

/**
 * 获取广告数据
 */
@HttpMethod("POST")
@RestMethodUrl("adp.get")
public class AdpGetRequest extends ShortVideoRequestBase<AdpGetResponse> {
    /**
     * 广告位ID
     */
    @RequiredParam("positionId")
    public String positionId;

    public AdpGetRequest(String position) {
        this.positionId = position;
    }
}
