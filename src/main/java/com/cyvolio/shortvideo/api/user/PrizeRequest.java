package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * 抽奖请求
 */
@RestMethodUrl("prize.get")
@NeedTicket
public class PrizeRequest extends ShortVideoRequestBase<PrizeResponse> {


}
