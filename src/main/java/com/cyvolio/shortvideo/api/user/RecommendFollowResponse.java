/*
 * Maps a reply holding a result string and a list of recommendation groups, each with a title,
 * description, count, group id and a list of users typed as GuideAfterFollowResponse.ShouleiUser.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class RecommendFollowResponse extends ResponseBase {
    @JsonProperty("result")
    public String result;
    @JsonProperty("list")
    public List<RecommendFollowList> list;

    public static class RecommendFollowList implements Serializable {
        @JsonProperty("pub_list")
        public List<GuideAfterFollowResponse.ShouleiUser> pubList;
        /**
         * Unlike its neighbours this flag has no JsonProperty key, so it is not tied to any field
         * of the reply.
         */
        public boolean isSelected;
        @JsonProperty("count")
        public int count;
        @JsonProperty("desc")
        public String description;
        @JsonProperty("title")
        public String title;
        @JsonProperty("group_id")
        public long groupId;

    }
}
