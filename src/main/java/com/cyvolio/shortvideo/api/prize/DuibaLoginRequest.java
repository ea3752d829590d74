/*
 * Ticket-requiring call to prize.duibaLogin with no constructor of its own, so callers set the
 * optional public url field directly.
 */
package com.cyvolio.shortvideo.api.prize;

import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

@RestMethodUrl("prize.duibaLogin")
@NeedTicket
public class DuibaLoginRequest extends ShortVideoRequestBase<DuibaLoginResponse> {
    @OptionalParam("url")
    public String url;
}
