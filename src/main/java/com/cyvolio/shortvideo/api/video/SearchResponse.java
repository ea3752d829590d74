/*
 * Holds search results as tag and user totals plus a list of each. Both item classes extend
 * SearchBase, whose type field lets one list mix header, user, topic, divider and footer rows. The
 * SearchBase constructor runs for every item, so a parsed Ra2UserInfoResp also starts with type
 * TYPE_TOPIC until code changes it.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

public class SearchResponse extends ResponseBase {
    @JsonProperty("tagCount")
    public long tagCount;

    @JsonProperty("tags")
    public List<VideoTagDTO> tags;

    @JsonProperty("userCount")
    public long userCount;

    @JsonProperty("users")
    public List<Ra2UserInfoResp> users;

    /**
     * A tag result; extending SearchBase lets it sit in the same mixed list as user results.
     */
    public static class VideoTagDTO extends SearchBase {
        @JsonProperty("key")
        public String key; //标签名
        @JsonProperty("videoCount")
        public long videoCount;   //视频总数
        @JsonProperty("followCount")
        public long followCount;    //关注总数
        @JsonProperty("newCount")
        public long newCount;  //更新数目
        @JsonProperty("isFollowed")
        public boolean isFollowed;    //自己是否关注过这个标签

        @JsonProperty("recentNewCount")
        public long recentNewCount;

        @JsonProperty("rowkey")
        public String rowkey;

        /**
         * isValidActivity is an int rather than a boolean, so callers compare it to a number
         * instead of testing it directly.
         */
        @JsonProperty("isValidActivity")
        public int isValidActivity;

        @JsonProperty("status")
        public int status;

        @JsonProperty("maxPraiseVideoId")
        public long maxPraiseVideoId;

        @JsonProperty("maxPraiseVideoCover")
        public String maxPraiseVideoCover;
        @JsonProperty("backgroundUrl")
        public String backgroundUrl;    //标签背景
    }

    /**
     * A user result. Its inherited type starts as TYPE_TOPIC, so code that shows it as a user row
     * has to assign TYPE_USER.
     */
    public static class Ra2UserInfoResp extends SearchBase {
        @JsonProperty("rowkey")
        public String rowkey;
        @JsonProperty("userId")
        public long userId;   //用户数字id
        @JsonProperty("headIconUrl")
        public String headIconUrl;  //头像url
        @JsonProperty("userName")
        public String userName;  //用户名
        @JsonProperty("sex")
        public String sex;
        @JsonProperty("chip")
        public long chip;
        @JsonProperty("registTime")
        public long registTime;    //注册日期
        @JsonProperty("userFollowCount")
        public long userFollowCount;   //关注人数
        @JsonProperty("userFansCount")
        public long userFansCount;
        @JsonProperty("userPrasieCount")
        public long userPrasieCount;  //点赞数
        @JsonProperty("videoPlayCount")
        public long videoPlayCount;   //播放数目
        @JsonProperty("videoCount")
        public long videoCount;
        @JsonProperty("isFollowed")
        public boolean isFollowed;
        /**
         * userType holds a single value and userTypes an array; both keys are read from the same
         * reply and kept side by side.
         */
        @JsonProperty("userType")
        public int userType;
        @JsonProperty("userTypes")
        public int[] userTypes;
        @JsonProperty("darenNotify")
        public long darenNotify;
        @JsonProperty("point")
        public long point;
        @JsonProperty("description")
        public String description;
        /**
         * description and desc come from two separate keys; only desc is marked as the signature.
         */
        @JsonProperty("desc")
        public String desc;   //签名
        @JsonProperty("isSpecial")
        public boolean isSpecial;
        @JsonProperty("thirdInfo")
        public String thirdInfo;
        @JsonProperty("messageCount")
        public long messageCount;
        @JsonProperty("newMessageCount")
        public long newMessageCount;
        @JsonProperty("followedTagCount")
        public long followedTagCount;   //关注的标签个数

    }

    /**
     * Row kind shared by tag and user results. The constants run from 0 to 4 and each marks one
     * kind of row in a mixed list.
     */
    public static class SearchBase {

        public static final int TYPE_HEADER = 0;
        public static final int TYPE_USER = 1;
        public static final int TYPE_FOOTER = 2;
        public static final int TYPE_TOPIC = 3;
        public static final int TYPE_DIVIDER = 4;

        /**
         * It has no JsonProperty key, so its value comes only from the constructor or later
         * assignment in code.
         */
        public int type;

        /**
         * Every subclass instance starts as TYPE_TOPIC (3), whatever kind of result it holds.
         */
        public SearchBase() {
            this.type = TYPE_TOPIC;
        }
    }
}
