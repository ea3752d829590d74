/*
 * Calls user.addDarenNotify with no extra parameters, needs a ticket, and parses the reply as
 * AddDarenNotifyResponse.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

@RestMethodUrl("user.addDarenNotify")
@NeedTicket
public class AddDarenNotifyRequest extends UserRequestBase<AddDarenNotifyResponse> {

}
