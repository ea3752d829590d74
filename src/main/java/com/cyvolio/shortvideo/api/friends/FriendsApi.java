/*
 * Retrofit endpoints for friends: uploading phone contacts as a JSON string, and fetching the list
 * of friends not yet followed.
 */
package com.cyvolio.shortvideo.api.friends;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FriendsApi {
    @FormUrlEncoded
    @POST("friend/sync/mobile")
    YLCallImpl<CommonResultResponse> syncMobileFriends(@Field("friendJsonStr") String friendJsonStr);

    @POST("friend/nofollow/list")
    YLCallImpl<NoFollowListResponse> getNoFollowList();
}
