/*
 * Holds recommended topics as an array of ItemInfo, each with a topic name, follow state, fan
 * count and video count.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class TopicRecommendResponse extends ResponseBase {
    @JsonProperty("itemInfos")
    public ItemInfo[] itemInfos;

    public static class ItemInfo {
        /**
         * The JSON key isFans fills a field named isFollowed, so JSON written by hand must use
         * isFans.
         */
        @JsonProperty("isFans")
        public boolean isFollowed;
        @JsonProperty("fansCount")
        public long fansCount;
        @JsonProperty("videoCount")
        public long videoCount;
        @JsonProperty("topicName")
        public String topicName;
    }
}
