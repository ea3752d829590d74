/*
 * Ticket-bearing call to user.getOAuthAccountList with no extra parameters; its reply uses
 * GetOAuthAccountListResponse from the login package.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;
import com.cyvolio.shortvideo.api.login.GetOAuthAccountListResponse;

@RestMethodUrl("user.getOAuthAccountList")
@NeedTicket
public class GetOAuthAccountListRequest extends UserRequestBase<GetOAuthAccountListResponse> {

}
