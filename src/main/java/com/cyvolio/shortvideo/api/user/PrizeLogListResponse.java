/*
 * Carries the PrizeLog entries found under the JSON key data of a prize log reply.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

/**
 * 抽奖记录列表
 *
 */
public class PrizeLogListResponse extends ResponseBase {
    @JsonProperty("data")
    public List<PrizeLog> list;
}
