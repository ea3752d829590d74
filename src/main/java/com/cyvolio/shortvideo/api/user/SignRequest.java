package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * 功能说明：用户签到
 */
@RestMethodUrl("user.sign")
@NeedTicket
public class SignRequest extends ShortVideoRequestBase<SignResponse> {

}
