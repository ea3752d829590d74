/*
 * Response body for a ranking, with four lists that share the UserRankResp entry shape. Each entry
 * combines a user's profile fields with video data, both a single cover and a list of videos.
 */
package com.cyvolio.shortvideo.api.user;

import com.cyvolio.shortvideo.api.video.VideoResponse;
import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 返回红人榜响应
 */
public class UserRankResponse extends YLBaseResponse implements Serializable {

    public List<UserRankResp> darens;

    public List<UserRankResp> hongrens;

    public List<UserRankResp> nanshens;

    public List<UserRankResp> nvshens;

    public static class UserRankResp implements Serializable {

        /**
         * 视频id
         */
        public long videoId;

        public long videoCount;

        /**
         * 视频封面
         */
        public String videoCover;

        public String description;

        public long userId;

        public String sex;

        public String headIconUrl;

        /**
         * A second head icon URL, kept next to headIconUrl.
         */
        public String headIcon600Url;

        public String[] userTypeNames;

        public String userName;

        public int[] userTypes;

        /**
         * 粉丝数
         */
        public long userFansCount;

        /**
         * 地址
         */
        public String location;

        /**
         * 出生日期
         */
        public String birthday;


        public List<VideoResponse>  videos;

    }
}
