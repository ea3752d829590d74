/*
 * Maps a page of user profiles returned by user.list. Each UserInfoResp carries identity fields
 * (user id, rowkey, name, sex, head icon), counters (videos, plays, followers, follows, messages,
 * points, followed tags), follow flags and the cover and id of the user's latest video. Some Java
 * names differ from their JSON keys: likedVideoCount is read from userPrasieCount and
 * userFollowMeCount from userFansCount, so a search by key must use the JSON names. Counters are
 * primitive longs and flags primitive booleans, so a missing key leaves 0 or false rather than
 * null. The users list itself is an object reference and may be null when the reply omits it.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

/**
 * 功能说明：获取用户列表
 */
public class UserListResponse extends ResponseBase {

    /**
     * Holds the users in the order the reply lists them; no sorting or filtering is done here.
     */
    @JsonProperty("users")
    public List<UserInfoResp> users;

    /**
     * A flat record with only public fields and no logic; it adds no checks on the values it is
     * given.
     */
    public static class UserInfoResp {

        /** 用户是否达人(0否1是) */
        @JsonProperty("darenNotify")
        public long darenNotify;

        /** 用户描述 */
        @JsonProperty("desc")
        public String desc;

        /** 个人签名 */
        @JsonProperty("description")
        public String description;

        /**  用户关注的标签数 */
        @JsonProperty("followedTagCount")
        public long followedTagCount;

        /** 用户头像 100px * 100px的URL地址 */
        @JsonProperty("headIconUrl")
        public String headIconUrl;

        /** 是否关注 */
        @JsonProperty("isFollowed")
        public boolean isFollowed;

        /** 被特殊关注 */
        @JsonProperty("isSpecial")
        public boolean isSpecial;

        /** 用户获赞数 */
        @JsonProperty("userPrasieCount")
        public long likedVideoCount;

        /** 用户留言数 */
        @JsonProperty("messageCount")
        public long messageCount;

        /** 用户新的留言数 */
        @JsonProperty("newMessageCount")
        public long newMessageCount;

        /** 用户当前总积分 */
        @JsonProperty("point")
        public long point;

        /** 注册时间 */
        @JsonProperty("registTime")
        public long registTime;

        /**  用户唯一id */
        @RequiredParam("rowkey")
        public String rowkey;

        /** 性别 00男 01女 */
        @JsonProperty("sex")
        public String sex;

        /** 用户关注的人数 */
        @JsonProperty("userFollowCount")
        public long userFollowCount;

        /** 用户关注“我”的人数*/
        @JsonProperty("userFansCount")
        public long userFollowMeCount;

        /** 用户id */
        @JsonProperty("userId")
        public long userId;

        /** 用户昵称   */
        @JsonProperty("userName")
        public String userName;

        /** 用户类型 */
        @JsonProperty("userType")
        public int userType;

        /** 用户类型列表（有可能为null，注意判空） */
        @JsonProperty("userTypes")
        public int[] userTypes;

        /** 发布视频数 */
        @JsonProperty("videoCount")
        public long videoCount;

        /** 用户最新的一个小视频的封面地址 */
        @JsonProperty("videoCover")
        public String videoCover;

        /** 用户最新的一个小视频的id */
        @JsonProperty("videoId")
        public long videoId;

        /** 视频播放数 */
        @JsonProperty("videoPlayCount")
        public long videoPlayCount;

    }
}
