/*
 * Sends the current user's new signature text with a ticket; since description is optional, the
 * request can be built without any text set.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * 功能说明：更新个性签名请求
 */
@RestMethodUrl("user.updateDescription")
@NeedTicket
public class UpdateUserDescRequest extends UserRequestBase<UpdateUserDescResponse> {
    @OptionalParam("description")
    public String description;
}
