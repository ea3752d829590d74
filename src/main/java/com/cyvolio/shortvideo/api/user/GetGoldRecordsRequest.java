/*
 * Requests one page of the user's points history from user.getPoints, with page size and start key
 * sent as optional parameters; the reply is parsed as GetGoldRecordsResponse.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * 积分记录请求
 */
@RestMethodUrl("user.getPoints")
@NeedTicket
public class GetGoldRecordsRequest extends ShortVideoRequestBase<GetGoldRecordsResponse> {
    /**
     * 页大小
     */
    @OptionalParam("pageSize")
    private int pageSize;

    /**
     * 起始key
     */
    @OptionalParam("startKey")
    private String startKey;

    /**
     * Both values are stored as given; GoldRecord has a rowkey field described as the paging start
     * key.
     */
    public GetGoldRecordsRequest(int pageSize, String startKey) {
        this.pageSize = pageSize;
        this.startKey = startKey;
    }
}
