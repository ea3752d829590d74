package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

/**
 * 功能说明：用户签到
 */
public class SignResponse extends ResponseBase {

    /**
     * 0:成功；1:不存在该用户；2:重复签到 ；3:其他错误
     *
     */
    @JsonProperty("result")
    public int result;

    /**
     * result=0时的结果 签到的奖励积分 2：重复签到 Empty
     *
     */
    @JsonProperty("point")
    public long point;

    /**
     * result=0时的结果 签到成功后用户的积分,用户存在签到记录时返回新的积分 2：重复签到 Empty
     *
     */
    @JsonProperty("newPoint")
    public long newPoint;

    /** result=1时的结果 签到的结果说明 */
    @JsonProperty("memo")
    public String memo;

    /** result=1时的结果 签到的来源 */
    @JsonProperty("source")
    public String source;
}
