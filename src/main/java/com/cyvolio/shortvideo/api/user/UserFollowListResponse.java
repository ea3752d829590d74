/*
 * Response body for one page of the followed-user list: items, a followCount total and hasMore for
 * paging. Each item holds a user's id, profile text, icon and counts.
 */
package com.cyvolio.shortvideo.api.user;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 *  我的关注列表数据
 */
public class UserFollowListResponse extends YLBaseResponse implements Serializable {

    public List<UserFollowItem> dataList;

    /**
     * This total is separate from dataList, so it is not the size of the current page.
     */
    public long followCount;

    public boolean hasMore;

    public static class UserFollowItem implements Serializable {

        public String description;

        public long userId;

        public String headIconUrl;

        public String rowKey;

        /**
         * Numeric types and their names come as two independent arrays; nothing in this class ties
         * their lengths or order together.
         */
        public int[] userTypes;

        public String[] userTypeNames;

        public long auditedVideoCount;

        public long fansCount;

        public String nickName;

        public boolean isFollowed;

    }
}
