/*
 * Response body for user/visitor/list: one page of visitor entries, two visitor counters and a
 * hasMore flag for paging.
 */
package com.cyvolio.shortvideo.api.message;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;
import java.util.List;

public class UserVisitResponse extends YLBaseResponse implements Serializable{
    public List<UserVisitResp> visitors;
    public long lastVisitorCount;
    public long visitorCount;
    public boolean hasMore;

    /**
     * Static nested, so an entry serializes without dragging in a reference to the enclosing
     * response.
     */
    public static class UserVisitResp implements Serializable{
        public String rowkey;
        public long userId;
        public String userName;
        public String headIconUrl;
        public long videoId;
        public String vframe300Url;
        public String birthday;
        public String sex;
        public String location;
        public int videoCount;
        public int category;
        public long createTime;
        public int[] userTypes;
    }

}
