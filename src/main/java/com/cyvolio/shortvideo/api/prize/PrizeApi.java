package com.cyvolio.shortvideo.api.prize;

import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.a.c;
import retrofit2.a.e;
import retrofit2.a.o;

public interface PrizeApi {

	/**
	 * Paths are relative to the base URL of the default Retrofit from HttpClientManager.
	 */
	@o(a="prize/get")
	YLCallImpl<PrizeResponse> getPrize();
	
	@o(a="prize/firstGet")
	YLCallImpl<PrizeResponse> getFirstPrize();
	
	@e
	@o(a="prize/log")
	YLCallImpl<PrizeLogListResponse> getPrizeLog(@c(a="offset") int offset, @c(a="len") int len);

    @o(a = "user/sign")
    YLCallImpl<SignResponse> sign();

    @o(a = "user/getNewTasks")
    YLCallImpl<GetNewTasksResponse> getNewTasks();

    @o(a = "user/getDailyTasks")
    YLCallImpl<GetDailyTasksResponse> getDailyTasks();

    @e
    @o(a="user/getPoints")
    YLCallImpl<GetPointRecordsResponse> getPoints(@c(a = "pageSize") int pageSize,@c(a = "startKey") String startKey);

	@e
	@o(a="prize/duibaLogin")
	YLCallImpl<DuibaLoginResponse> duibaLogin(@c(a="url") String url);

}
