/*
 * Reply of file.user.relation.simpleList: an array of entries, each pairing a user id with an
 * isFollow flag.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class CheckUserFollowResponse extends ResponseBase {

    @JsonProperty("dataList")
    public UserFollow[] dataList;

    public static class UserFollow {

        @JsonProperty("userId")
        public long userId;

        @JsonProperty("isFollow")
        public boolean isFollow;

    }
}
