/*
 * Response listing friends the user has not followed yet. Each entry has an id, avatar, follow
 * state, user name, address-book name and source.
 */
package com.cyvolio.shortvideo.api.friends;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;
import java.util.List;

public class NoFollowListResponse extends YLBaseResponse implements Serializable {

    public List<FriendDTO> friendList;

    /**
     * The source value that marks an entry as coming from the address book. Callers compare
     * FriendDTO.source against it.
     */
    public static final String SOURCE_CONTACTS = "addressBook";

    public static class FriendDTO implements Serializable {
        public long userId;
        public String avatar;
        public boolean isFollowed;
        public String userName;
        public String addressBookUserName;
        public String source;
    }
}
