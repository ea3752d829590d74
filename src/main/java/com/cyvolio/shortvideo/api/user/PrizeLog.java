/*
 * Holds one prize record: name, description, time and type. Each public field is tagged with the
 * JSON key it maps to.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

/**
 * 抽奖列表
 */
public class PrizeLog extends ResponseBase {

    @JsonProperty("prizeName")
    public String prizeName;

    @JsonProperty("prizeDesc")
    public String prizeDesc;

    @JsonProperty("prizeTime")
    public long prizeTime;

    @JsonProperty("prizeType")
    public int prizeType;
}
