/*
 * Describes a page of visitors to a user: the overall and previous visitor counts, a hasMore flag
 * for paging, and one UserVisitResp entry per visitor.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

public class UserVisitResponse extends ResponseBase {
    @JsonProperty("visitorCount")
    public long visitorCount;

    @JsonProperty("lastVisitorCount")
    public long lastVisitorCount;

    @JsonProperty("visitors")
    public List<UserVisitResp> visitors;

    @JsonProperty("hasMore")
    public boolean hasMore;

    public static class UserVisitResp {
        @JsonProperty("userId")
        public long userId;
        @JsonProperty("rowkey")
        public String rowkey;
        @JsonProperty("headIconUrl")
        public String headIconUrl;
        @JsonProperty("category")
        public int category;
        @JsonProperty("createTime")
        public long createTime;
        @JsonProperty("userName")
        public String userName;
        @JsonProperty("sex")
        public String sex;
        @JsonProperty("birthday")
        public String birthday;
        @JsonProperty("location")
        public String location;
        /**
         * The JSON key vframe300Url fills a field named videoCover, so JSON built or read by hand
         * must use the key, not the field name.
         */
        @JsonProperty("vframe300Url")
        public String videoCover;
        @JsonProperty("videoId")
        public long videoId;
        /**
         * An array, so one visitor can carry several user type values at once.
         */
        @JsonProperty("userTypes")
        public int[] userTypes;
    }
}
