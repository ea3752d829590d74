/*
 * Holds recommended users as an array of ItemInfo with an id, type values, follow state, fan and
 * video counts, a url and a name.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class UserRecommendResponse extends ResponseBase {
    @JsonProperty("itemInfos")
    public ItemInfo[] itemInfos;

    public static class ItemInfo {
        @JsonProperty("userId")
        public long userId;

        /**
         * userType and userTypes are separate keys, one a single value and the other an array;
         * both may come in the same reply.
         */
        @JsonProperty("userType")
        public int userType;
        @JsonProperty("userTypes")
        public int[] userTypes;
        @JsonProperty("isFollowed")
        public boolean isFollowed;
        @JsonProperty("fansCount")
        public long fansCount;
        @JsonProperty("videoCount")
        public long videoCount;
        @JsonProperty("url")
        public String url;
        @JsonProperty("name")
        public String name;
    }
}
