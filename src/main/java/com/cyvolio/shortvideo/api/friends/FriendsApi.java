package com.cyvolio.shortvideo.api.friends;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.a.c;
import retrofit2.a.e;
import retrofit2.a.o;

/**
 * The sync call posts the contacts JSON that FriendsManager builds, at most 100 contacts per call.
 */
public interface FriendsApi {
    @e
    @o(a = "friend/sync/mobile")
    YLCallImpl<CommonResultResponse> syncMobileFriends(@c(a = "friendJsonStr") String friendJsonStr);

    @o(a = "friend/nofollow/list")
    YLCallImpl<NoFollowListResponse> getNoFollowList();
}
