package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

/**
 * 功能说明：用户积分记录信息
 */
public class PointRecord extends ResponseBase {

    /** rowkey unique */
    @JsonProperty("rowkey")
    public String rowKey;

    /** 触发积分行为的描述 */
    @JsonProperty("title")
    public String title;

    /** 触发积分的类型： 2,登陆奖励；10,es；11,分享奖励 */
    @JsonProperty("type")
    public int type;

    /** 此次积分行为能够获得/消耗的积分数，负值表示消耗，正值表示获得 */
    @JsonProperty("point")
    public long point;

    /** 积分奖励的过期时间 */
    @JsonProperty("expireTime")
    public long expireTime;

    /** 积分获得的创建时间 */
    @JsonProperty("createTime")
    public long createTime;

    /** 该积分记录下当前用户的余额 */
    @JsonProperty("balance")
    public long balance;
}
