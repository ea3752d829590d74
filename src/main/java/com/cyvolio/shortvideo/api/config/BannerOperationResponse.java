/*
 * Maps a reply whose list key holds an array of banners, each carrying an image with its size,
 * jump target, login flag, loop order and validity window.
 */
package com.cyvolio.shortvideo.api.config;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class BannerOperationResponse extends ResponseBase{
    @JsonProperty("list")
    public BannerResponse[] list;

    public static class BannerResponse{
        @JsonProperty("id")
        public int id;
        @JsonProperty("operationPosId")
        public String operationPosId;
        @JsonProperty("imgUrl")
        public String imgUrl;
        @JsonProperty("width")
        public int width;
        @JsonProperty("height")
        public int height;
        @JsonProperty("jumpType")
        public int jumpType;
        @JsonProperty("jumpUrl")
        public String jumpUrl;
        /**
         * The JSON key title is stored in jumpTitle, so a search for title will not find this
         * field.
         */
        @JsonProperty("title")
        public String jumpTitle;
        /**
         * needLogin is an int rather than a boolean, so callers test it against a number.
         */
        @JsonProperty("needLogin")
        public int needLogin;
        @JsonProperty("loopOrder")
        public int loopOrder;
        /**
         * validStartTime and validEndTime are stored in startTime and endTime, both as longs.
         */
        @JsonProperty("validStartTime")
        public long startTime;
        @JsonProperty("validEndTime")
        public long endTime;

    }
}
