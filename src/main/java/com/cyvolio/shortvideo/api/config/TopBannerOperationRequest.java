/*
 * Requests config.top.video.query at API version 2.0 with no fields of its own and expects a
 * TopBannerOperationResponse; it sets no HttpMethod annotation.
 */
package com.cyvolio.shortvideo.api.config;

import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;

@RestMethodUrl("config.top.video.query")
@ApiVersion("2.0")
public class TopBannerOperationRequest extends ShortVideoRequestBase<TopBannerOperationResponse> {
}
