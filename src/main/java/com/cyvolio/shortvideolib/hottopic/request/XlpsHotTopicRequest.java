/*
 * Request for hot-topic data: it passes the URL and a fixed 1 to the base request, and turns each
 * raw result string into an XlpsHotTopicResponse.
 */
package com.cyvolio.shortvideolib.hottopic.request;

import com.common.network.XunleiHttpResponse;
import com.common.network.XunleiShortVideoRequest;

public class XlpsHotTopicRequest extends XunleiShortVideoRequest {
    public String order = "desc";
    public long startCreateTime;
    public int pageSize;

    public XlpsHotTopicRequest(String url) {
        super(url, 1);
    }

    @Override
    protected XunleiHttpResponse parseFromResult(String result) {
        return new XlpsHotTopicResponse(result);
    }
}
