/*
 * Parameterless call to prize.firstGet that needs a ticket and shares PrizeResponse as its reply
 * type with PrizeRequest.
 */
package com.cyvolio.shortvideo.api.prize;

import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * 领取新手奖励
 * prize.firstGet
 **/
@RestMethodUrl("prize.firstGet")
@NeedTicket
public class PrizeNewHandRequest extends ShortVideoRequestBase<PrizeResponse> {
    public PrizeNewHandRequest() {
    }
}
