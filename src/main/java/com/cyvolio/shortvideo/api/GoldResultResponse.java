/*
 * Holds the parsed reply of a points call: the result code, the current points and the points
 * after the update.
 */
package com.cyvolio.shortvideo.api;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class GoldResultResponse extends ResponseBase {
    /**
     * 结果
     */
    @JsonProperty("result")
    public int result;
    /**
     * 当前积分
     */
    @JsonProperty("point")
    public long point;
    /**
     * 更新后积分
     */
    @JsonProperty("newPoint")
    public long newPoint;
}
