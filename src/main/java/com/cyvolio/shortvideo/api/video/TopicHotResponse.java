/*
 * Holds a page of hot tags. Each TopicRes carries counts, follow state, background and animation
 * art, linked audio details, a most-praised video and a list of sample videos, and hasMore tells
 * the caller whether another page exists.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

/**
 * 描述：话题
 */

public class TopicHotResponse extends ResponseBase {

    @JsonProperty("tags")
    public List<TopicRes> tags;

    @JsonProperty("hasMore")
    public boolean hasMore;

    /**
     * TopicRes is a non-static inner class, so each instance needs an enclosing TopicHotResponse;
     * building one outside a response takes outer.new TopicRes().
     */
    public class TopicRes {
        @JsonProperty("rowkey")
        public String rowkey;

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

        @JsonProperty("backgroundUrl")
        public String backgroundUrl;

        @JsonProperty("animatedUrl")
        public String animatedUrl;// 	动画

        @JsonProperty("audioCoverUrl")
        public String audioCoverUrl;// 	音频封面url

        @JsonProperty("audioId")
        public long audioId;// 	音频id

        @JsonProperty("audioName")
        public String audioName;// 	音频name

        @JsonProperty("singer")
        public String singer;// 	演唱名

        /**
         * type is a String here, while the type values on search items are ints.
         */
        @JsonProperty("type")
        public String type;// 	类型

        @JsonProperty("maxPraiseVideoCover")
        public String maxPraiseVideoCover;

        @JsonProperty("maxPraiseVideoId")
        public long maxPraiseVideoId;

        /**
         * Each entry reuses VideoResponse, the same type as VideoAlbumResponse.data.
         */
        @JsonProperty("videoList")
        public List<VideoResponse> videoList;

        @JsonProperty("isValidActivity")
        public int isValidActivity;

    }
}
