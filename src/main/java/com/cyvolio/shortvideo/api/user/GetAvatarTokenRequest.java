/*
 * Ticket-bearing call to user.requestUploadAvatar with no extra parameters; its reply parses into
 * GetAvatarTokenResponse.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

@RestMethodUrl("user.requestUploadAvatar")
@NeedTicket
public class GetAvatarTokenRequest extends UserRequestBase<GetAvatarTokenResponse> {

}
