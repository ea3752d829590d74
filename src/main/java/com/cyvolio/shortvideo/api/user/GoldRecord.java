package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

/**
 * 积分记录
 */
public class GoldRecord extends ResponseBase {
    /**
     * 变动类型
     */
    @JsonProperty("type")
    public int type;

    /**
     * 标题
     */
    @JsonProperty("title")
    public String title;

    /**
     * 变动积分值
     */
    @JsonProperty("point")
    public long point;

    /**
     * 剩余积分
     */
    @JsonProperty("balance")
    public long balance;

    /**
     * 变动时间
     */
    @JsonProperty("createTime")
    public long createTime;

    /**
     * 分页的起始key
     */
    @JsonProperty("rowkey")
    public String rowKey;
}
