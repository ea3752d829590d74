/*
 * Retrofit service for the message screens. It fetches a paged message list filtered by category,
 * the unread totals, and a paged visitor list, and each call returns a YLCallImpl around the
 * parsed body.
 */
package com.cyvolio.shortvideo.api.message;

import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MessageApi {

	/**
	 * Fields go out as a url-encoded POST body, and Retrofit leaves a null startKey out of the
	 * body.
	 */
	@POST("message/list")
	@FormUrlEncoded
	YLCallImpl<MessageResponse> getMessageList(
			@Field("category") int category, @Field("pageSize") int pageSize,
			@Field("startKey") String startKey,
            @Field("separateTag") int separateTag,
            @Field("packageName") String packageName,
            @Field("v") String versionCode);

	@POST("message/count")
	YLCallImpl<MessageCountResponse> getMessageCount();

    @POST("user/visitor/list")
    @FormUrlEncoded
    YLCallImpl<UserVisitResponse> getVisitorList(@Field("startKey") String startKey, @Field("pageSize") int pageSize, @Field("refer") String refer);
}
