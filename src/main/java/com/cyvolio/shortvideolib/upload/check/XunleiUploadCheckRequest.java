/*
 * Request that sends the comma-joined gcids to the file-exists endpoint and wraps the reply body
 * in an XunleiUploadCheckResponse.
 */
package com.cyvolio.shortvideolib.upload.check;

import com.common.network.XunleiHttpResponse;
import com.common.network.XunleiShortVideoRequest;

public class XunleiUploadCheckRequest extends XunleiShortVideoRequest {

    public String gcids;

    public XunleiUploadCheckRequest(String url, int method) {
        super(url, method);
    }

    public XunleiUploadCheckRequest(String url, String gcid) {
        // Passes method 1 to the base request and keeps the gcid list in the public gcids field.
        super(url, 1);
        this.gcids = gcid;
    }

    @Override
    protected XunleiHttpResponse parseFromResult(String content) {
        return new XunleiUploadCheckResponse(content);
    }
}
