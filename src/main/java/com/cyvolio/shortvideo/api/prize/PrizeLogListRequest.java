/*
 * Paged call to prize.log that needs a ticket; its offset and len come only from the constructor.
 */
package com.cyvolio.shortvideo.api.prize;

import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * 奖励日志
 * prize.log
 **/
@RestMethodUrl("prize.log")
@NeedTicket
public class PrizeLogListRequest extends ShortVideoRequestBase<PrizeLogListResponse> {
    /**
     * Declared before the fields it sets, which Java permits; neither private field has any other
     * setter.
     */
    public PrizeLogListRequest(int offset, int len) {
        this.offset = offset;
        this.len = len;
    }
    @RequiredParam("offset")
    private int offset;

    @RequiredParam("len")
    private int len;
}
