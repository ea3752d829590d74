/*
 * Holds a prize reply: description, name, score, type and a result code, each tagged with its JSON
 * key. The description key here is prizeDes, not prizeDesc as in PrizeLog.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

/**
 * 抽奖接口
 *
 */
public class PrizeResponse extends ResponseBase {

    @JsonProperty("prizeDes")
    public String prizeDes;

    @JsonProperty("prizeName")
    public String prizeName;

    @JsonProperty("prizeScore")
    public int prizeScore;

    @JsonProperty("prizeType")
    public int prizeType;

    @JsonProperty("result")
    public int result;
}
