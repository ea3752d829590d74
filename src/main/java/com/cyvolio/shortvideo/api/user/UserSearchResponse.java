/*
 * Marked @Deprecated: maps a search reply as a list of short user entries, each with id, name,
 * sex, head icon and counts of fans and videos.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

/**
 * 功能说明：搜索用户返回，已弃用
 */
@Deprecated
public class UserSearchResponse extends ResponseBase {
    /**
     * Counts in each entry are primitive longs, so a missing key reads as 0.
     */
    @JsonProperty("searchList")
    public List<UserSearch> searchList;

    /**
     * isFollowed is a primitive boolean, so for the current user, whose entry omits the key, it
     * reads as false.
     */
    public static class UserSearch {

        /** 头像地址 */
        @JsonProperty("headIconUrl")
        public String headIconUrl;

        /** 是否关注 如果查询是当前用户则字段不显示 */
        @JsonProperty("isFollowed")
        public boolean isFollowed;

        /** 性别 00男 01女 */
        @JsonProperty("sex")
        public String sex;

        /** 用户粉丝数 */
        @JsonProperty("userFansCount")
        public long userFansCount;

        /** userId 用户ID */
        @JsonProperty("userId")
        public long userId;

        /** 用户昵称 */
        @JsonProperty("userName")
        public String userName;

        /** 用户视频数 */
        @JsonProperty("videoCount")
        public long videoCount;
    }
}
