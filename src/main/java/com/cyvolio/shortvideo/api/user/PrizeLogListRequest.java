/*
 * Request tagged with the method name prize.log and the NeedTicket annotation, typed to yield a
 * PrizeLogListResponse. The offset and len paging values are given to the constructor and sent as
 * required parameters.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * 抽奖列表
 *
 */
@RestMethodUrl("prize.log")
@NeedTicket
public class PrizeLogListRequest extends ShortVideoRequestBase<PrizeLogListResponse>{

    @RequiredParam("offset")
    private int offset;
    @RequiredParam("len")
    private int len;

    public PrizeLogListRequest(int offset, int len) {
        this.offset = offset;
        this.len = len;
    }


}
