package com.cyvolio.shortvideo.chat;

import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ChatApi {
	@POST("user/getHuanXinUserInfo")
	YLCallImpl<GetHuanxinInfoResponse> getHuanxinInfo();

	@FormUrlEncoded
	@POST("user/getNewUserInfo")
	YLCallImpl<GetNewUserInfoResponse> getNewUserInfo(@Field("huanXinUserName") String huanXinUserName);
}
