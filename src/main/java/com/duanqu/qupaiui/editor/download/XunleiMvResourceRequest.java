/*
 * Fetches the MV resource list from the given URL and wraps the returned text in an
 * XunleiMvResourceResponse through parseFromResult.
 */
package com.duanqu.qupaiui.editor.download;

import com.common.network.XunleiHttpRequestImp;
import com.common.network.XunleiHttpResponse;

public class XunleiMvResourceRequest extends XunleiHttpRequestImp {

    public XunleiMvResourceRequest(String mvResourceUrl) {
        super(mvResourceUrl);
    }

    @Override
    protected XunleiHttpResponse parseFromResult(String result) {
        return new XunleiMvResourceResponse(result);
    }
}
