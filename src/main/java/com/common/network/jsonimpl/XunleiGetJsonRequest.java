/*
 * Request whose string-mode replies are parsed as JSON; with a positive requestType the inherited
 * byte handling still applies.
 */
package com.common.network.jsonimpl;

import com.common.network.XunleiHttpRequestImp;
import com.common.network.XunleiHttpResponse;

public class XunleiGetJsonRequest extends XunleiHttpRequestImp {

    public XunleiGetJsonRequest(String url, int method, int requestType) {
        super(url, method, requestType);
    }

    @Override
    protected XunleiHttpResponse parseFromResult(String result) {
        return new XunleiGetJsonResponse(result);
    }
}
