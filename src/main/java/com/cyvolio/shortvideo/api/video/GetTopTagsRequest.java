package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;

/**
 * 获取热门标签
 */
@HttpMethod("POST")
@RestMethodUrl("file.getTopTags")
public class GetTopTagsRequest extends VideoRequestBase<VideoTagSearchResponse> {
}
