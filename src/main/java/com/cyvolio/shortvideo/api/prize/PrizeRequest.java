/*
 * Parameterless, ticket-requiring call to prize.get; the empty constructor just makes no-argument
 * construction explicit.
 */
package com.cyvolio.shortvideo.api.prize;

import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * 获取奖励
 * prize.get
 **/
@RestMethodUrl("prize.get")
@NeedTicket
public class PrizeRequest extends ShortVideoRequestBase<PrizeResponse> {
    public PrizeRequest() {
    }
}
