/*
 * POSTs to config.activity.topic.query with no fields of its own and parses the reply as an
 * OperateTopicListResponse.
 */
package com.cyvolio.shortvideo.api.config;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;

@HttpMethod("POST")
@RestMethodUrl("config.activity.topic.query")
public class OperateTopicListRequest extends ShortVideoRequestBase<OperateTopicListResponse> {
}
