/*
 * Describes a user-info request: the superclass receives serverPath and the constant 1, and
 * parseFromResult turns the raw result string into an XunleiUserInfoResponse.
 */
package com.cyvolio.shortvideolib.api.user;

import com.common.network.XunleiHttpResponse;
import com.common.network.XunleiShortVideoRequest;

public class XunleiUserInfoRequest extends XunleiShortVideoRequest {
    public long userId;
    public boolean optionalTicket = true;
    public XunleiUserInfoRequest(String serverPath) {
        super(serverPath, 1);
    }

    @Override
    protected XunleiHttpResponse parseFromResult(String result) {
        return new XunleiUserInfoResponse(result);
    }
}
