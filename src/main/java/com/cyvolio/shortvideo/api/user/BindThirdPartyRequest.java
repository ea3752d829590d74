/*
 * Ticket-bearing call to user.bindAccount that binds a third-party account, by type, token, app id
 * and open id, to the current user, answered by BindThirdPartyResponse.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

@RestMethodUrl("user.bindAccount")
@NeedTicket
public class BindThirdPartyRequest extends UserRequestBase<BindThirdPartyResponse> {
    @RequiredParam("type")
    public String type;

    @RequiredParam("accessToken")
    public String accessToken;

    /**
     * The Java name differs from the wire name: this field is sent as oauthAppId.
     */
    @RequiredParam("oauthAppId")
    public String appId;

    /**
     * Only unionId is optional; the other four must be set before sending.
     */
    @OptionalParam("unionId")
    public String unionId;

    @RequiredParam("openId")
    public String openId;

}
