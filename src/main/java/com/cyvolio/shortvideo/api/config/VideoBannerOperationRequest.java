/*
 * Describes the config.top.video.query call, which sends the banner position id as the required
 * operationPosId parameter and is answered by a VideoBannerOperationResponse.
 */
package com.cyvolio.shortvideo.api.config;

import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;

@RestMethodUrl("config.top.video.query")
public class VideoBannerOperationRequest extends ShortVideoRequestBase<VideoBannerOperationResponse> {

    @RequiredParam("operationPosId")
    public String posId;
}
