/*
 * Maps one page of tags a user follows: hasMore says whether more can be fetched, and tagCount
 * gives the total count. To page on, a caller sends a tag's key back as startKey in
 * UserLikedTopicRequest.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

/**
 * 功能说明：用户喜欢的标签返回
 */
public class UserLikedTopicResponse extends ResponseBase {
    // 是否有更多标签可以获取
    @JsonProperty("hasMore")
    public boolean hasMore;

    // 标签数量
    @JsonProperty("tagCount")
    public long tagCount;

    // 标签列表
    @JsonProperty("tags")
    public LikedTopic[] tags;

    /**
     * One followed tag: its id, the counts of followers, new followers and videos, and whether the
     * current user follows it.
     */
    public static class LikedTopic {

        // 标签的关注数量
        @JsonProperty("followCount")
        public long followCount;

        // 是否关注该标签
        @JsonProperty("isFollowed")
        public boolean isFollowed;

        // 用于翻页
        @JsonProperty("key")
        public String key;

        // 标签新增的关注数量
        @JsonProperty("newCount")
        public long newCount;

        // 标签id
        @JsonProperty("rowkey")
        public String rowkey;

        // 该标签下视频数量
        @JsonProperty("videoCount")
        public long videoCount;
    }
}
