package com.cyvolio.shortvideo.chat;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class GetNewUserInfoResponse extends YLBaseResponse implements Serializable {
	public long userId;
	public String userName;
	public String headIconUrl;
	public String headIcon600Url;
	public String headIcon1000Url;
	public String sex;
	public String birthday;
	public String location;
	public String province;
	public String description;
	public String thirdInfo;
}
