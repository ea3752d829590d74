/*
 * Holds the parsed JSON reply to a claim: the result code, memo, source and both points fields.
 */
package com.cyvolio.shortvideo.api.video.claim;

import com.michael.corelib.internet.core.json.JsonProperty;

public class VideoClaimResponse {

    @JsonProperty("memo")
    public String memo;

    @JsonProperty("result")
    public int result;

    // 1移动云，2短视频，3外链
    @JsonProperty("source")
    public String source;

    @JsonProperty("point")
    public long point;//获得的积分

    @JsonProperty("newPoint")
    public long newPoint;

}
