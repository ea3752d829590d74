/*
 * Response body for a search: one page of tag results and one page of user results, each list with
 * its own count. Both item classes extend SearchBase, which adds a type field marking what kind of
 * row an item is.
 */
package com.cyvolio.shortvideo.api.search;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;
import java.util.List;

public class SearchResponse extends YLBaseResponse implements Serializable {

    public List<VideoTagDTO> tags;
    /**
     * These counts are separate fields from the server and are not computed from the sizes of the
     * lists.
     */
    public long userCount;
    public long tagCount;
    public List<Ra2UserInfoResp> users;


    /**
     * A user row with profile, follow and video statistics; it inherits type, so it also reports 3
     * unless type is reassigned.
     */
    public static class Ra2UserInfoResp extends SearchBase implements Serializable {

        public long point;
        public boolean isSpecial;
        public String rowkey;
        public String desc;
        public String thirdInfo;
        public String headIconUrl;
        public String userName;
        public long followedTagCount;
        public long userId;
        public long chip;
        public String sex;
        public long darenNotify;
        public int[] userTypes;
        public boolean isFollowed;
        public String description;
        public long messageCount;
        public long newMessageCount;
        public long registTime;
        public long userFansCount;
        public long userFollowCount;
        public long userPrasieCount;
        public long videoCount;
        public long videoPlayCount;
    }

    /**
     * A tag row; the inherited default type of 3 already equals TYPE_TOPIC.
     */
    public static class VideoTagDTO extends SearchBase implements Serializable {

        public String rowkey;
        public String key;
        public String maxPraiseVideoCover;
        public long videoCount;
        public long newCount;
        public int isValidActivity;
        public long maxPraiseVideoId;
        public long recentNewCount;
        public long followCount;
        public boolean isFollowed;
        public String backgroundUrl;
        public int status;
    }

    /**
     * Base class for search list rows; header, footer and divider kinds carry no fields beyond
     * type.
     */
    public static class SearchBase implements Serializable {
        /**
         * Defaults to 3, the value of TYPE_TOPIC, for every subclass instance made through its
         * constructor.
         */
        public int type = 3;
        public static final int TYPE_USER = 1;
        public static final int TYPE_TOPIC = 3;
        public static final int TYPE_DIVIDER = 4;
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_FOOTER = 2;
    }
}
