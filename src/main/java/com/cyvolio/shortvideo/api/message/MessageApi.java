package com.cyvolio.shortvideo.api.message;

import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.a.c;
import retrofit2.a.e;
import retrofit2.a.o;

public interface MessageApi {

	@o(a = "message/list")
	@e
	YLCallImpl<MessageResponse> getMessageList(
			@c(a = "category") int category, @c(a = "pageSize") int pageSize,
			@c(a = "startKey") String startKey,
            @c(a = "separateTag") int separateTag,
            @c(a = "packageName") String packageName,
            @c(a = "v") String versionCode);

	@o(a = "message/count")
	YLCallImpl<MessageCountResponse> getMessageCount();

    @o(a = "user/visitor/list")
    @e
    YLCallImpl<UserVisitResponse> getVisitorList(@c(a = "startKey") String startKey, @c(a = "pageSize") int pageSize, @c(a = "refer") String refer);
}
