/*
 * A third-party login request whose public fields carry the login parameters. Its response body is
 * parsed into XunleiThirdPartyLoginResponse rather than a generic response.
 */
package com.cyvolio.shortvideolib.api.user;

import com.common.network.XunleiHttpResponse;
import com.common.network.XunleiShortVideoRequest;

public class XunleiThirdPartyLoginRequest extends XunleiShortVideoRequest {
    public String cot;
    public String openId;
    public String accessToken;
    public String oauthAppId;
    public String type;
    public String unionId;

    public XunleiThirdPartyLoginRequest(String url) {
        super(url, 1);
    }

    @Override
    protected XunleiHttpResponse parseFromResult(String responseJson) {
        XunleiHttpResponse response = new XunleiThirdPartyLoginResponse(responseJson);
        return response;
    }

}
