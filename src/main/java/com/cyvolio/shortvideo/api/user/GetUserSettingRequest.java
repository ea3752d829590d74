/*
 * Ticket-bearing call to user.getSettings with no extra parameters; the reply parses into
 * GetUserSettingResponse.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

@RestMethodUrl("user.getSettings")
@NeedTicket
public class GetUserSettingRequest extends UserRequestBase<GetUserSettingResponse> {

}
