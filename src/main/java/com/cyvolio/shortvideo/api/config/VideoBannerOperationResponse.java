/*
 * Holds the result of the top video banner query: a list of entries, each naming a video with its
 * play and cover URLs, author details, a jump target with its type, and a validity window given by
 * start and end times. Each field is filled from the JSON key named in its JsonProperty
 * annotation.
 */
package com.cyvolio.shortvideo.api.config;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class VideoBannerOperationResponse extends ResponseBase {

    @JsonProperty("list")
    public VideoBannerResponse[] list;

    /**
     * One banner entry; several fields use Java names that differ from their JSON keys, such as
     * validStartTime to startTime, vframeUrl to thumbUrl and avatar to userHeader.
     */
    public static class VideoBannerResponse {
        @JsonProperty("id")
        public int id;

        @JsonProperty("videoId")
        public long videoId;

        // 视频的地址
        @JsonProperty("playUrl")
        public String playUrl;

        // 运营跳转类型
        @JsonProperty("jumpType")
        public int jumpType;

        // 运营跳转地址
        @JsonProperty("jumpUrl")
        public String jumpUrl;

        // 有效开始时间点
        @JsonProperty("validStartTime")
        public long startTime;

        // 有效结束时间点
        @JsonProperty("validEndTime")
        public long endTime;

        // 视频的封面地址
        @JsonProperty("vframeUrl")
        public String thumbUrl;

        // 用户名
        @JsonProperty("nickName")
        public String userName;

        // 用户头像
        @JsonProperty("avatar")
        public String userHeader;

        @JsonProperty("gcid")
        public String gcid;

        @JsonProperty("userId")
        public long userId;

        // 视频时长
        @JsonProperty("length")
        public long length;

        // 作者描述
        @JsonProperty("authorDesc")
        public String userDesc;

        // 用户类型
        @JsonProperty("userTypes")
        public int[] userTypes;

        @JsonProperty("needLogin")
        public int needLogin;
    }
}
