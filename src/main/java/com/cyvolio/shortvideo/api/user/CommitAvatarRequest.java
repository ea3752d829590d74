/*
 * Ticket-bearing call to user.commitUploadAvatar with no extra parameters; its reply type is
 * CommitAvatarResponse.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

@RestMethodUrl("user.commitUploadAvatar")
@NeedTicket
public class CommitAvatarRequest extends UserRequestBase<CommitAvatarResponse> {

}
