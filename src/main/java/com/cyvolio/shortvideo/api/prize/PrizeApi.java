/*
 * Retrofit service for prizes, sign-in, task lists, point history and the duibaLogin url;
 * PrizeManager creates it once and wraps each call.
 */
package com.cyvolio.shortvideo.api.prize;

import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PrizeApi {

	@POST("prize/get")
	YLCallImpl<PrizeResponse> getPrize();
	
	@POST("prize/firstGet")
	YLCallImpl<PrizeResponse> getFirstPrize();
	
	/**
	 * Paged by offset and len sent as form fields. The methods with no parameters leave out
	 * FormUrlEncoded, because Retrofit rejects a form-encoded method that has no Field.
	 */
	@FormUrlEncoded
	@POST("prize/log")
	YLCallImpl<PrizeLogListResponse> getPrizeLog(@Field("offset") int offset, @Field("len") int len);

    @POST("user/sign")
    YLCallImpl<SignResponse> sign();

    @POST("user/getNewTasks")
    YLCallImpl<GetNewTasksResponse> getNewTasks();

    @POST("user/getDailyTasks")
    YLCallImpl<GetDailyTasksResponse> getDailyTasks();

    @FormUrlEncoded
    @POST("user/getPoints")
    YLCallImpl<GetPointRecordsResponse> getPoints(@Field("pageSize") int pageSize,@Field("startKey") String startKey);

	@FormUrlEncoded
	@POST("prize/duibaLogin")
	YLCallImpl<DuibaLoginResponse> duibaLogin(@Field("url") String url);

}
