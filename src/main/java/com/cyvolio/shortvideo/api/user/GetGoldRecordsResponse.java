/*
 * Holds the list of points records returned under the "points" key.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

/**
 * 积分记录响应
 */
public class GetGoldRecordsResponse extends ResponseBase {
    @JsonProperty("points")
    public List<GoldRecord> goldRecords;
}
