package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * 获取新手奖励
 *
 */
@RestMethodUrl("prize.firstGet")
@NeedTicket
public class PrizeNewHandRequest extends ShortVideoRequestBase<PrizeResponse> {
}
