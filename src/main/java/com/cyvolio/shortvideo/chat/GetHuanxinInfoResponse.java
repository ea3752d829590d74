package com.cyvolio.shortvideo.chat;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class GetHuanxinInfoResponse extends YLBaseResponse implements Serializable {
	public String appKey;
	public String password;
	public String username;
}
