/*
 * Calls user.getRa2UserInfo with a ticket that may be present or absent, answered by
 * GetUserInfoResponse.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@RestMethodUrl("user.getRa2UserInfo")
@OptionalTicket
public class GetUserInfoRequest extends UserRequestBase<GetUserInfoResponse> {

    @OptionalParam("userId")
    public long userId;

    @OptionalParam("pageName")
    public String pageName;

    /**
     * Sent with this fixed default unless a caller replaces it; userId is a long, so it is 0 when
     * not set.
     */
    @OptionalParam("packageName")
    public String packageName = "cn.sybedor.android";

}
