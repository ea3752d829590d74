/*
 * Holds a login result: the field t, a secret key string, a new-user flag and profile fields such
 * as id, name, avatar URL, sex and bound mobile. Each field is public and also has a getter and
 * setter that read or write it with no checks.
 */
package com.cyvolio.shortvideolib.api.user;

public class LoginResponse{

	public String t;
	public String userSecretKey;
	public boolean isNewUser;
	
	public long     userId;
	public String   userName;
	public String   headIconUrl;
	public String   sex;
	public String   bindMobile;
	public String getBindMobile() {
		return bindMobile;
	}

	public void setBindMobile(String bindMobile) {
		this.bindMobile = bindMobile;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getUserSecretKey() {
		return userSecretKey;
	}

	public void setUserSecretKey(String userSecretKey) {
		this.userSecretKey = userSecretKey;
	}

	/**
	 * The boolean getter is getIsNewUser rather than isNewUser, so accessor-based mapping sees a
	 * property named isNewUser.
	 */
	public boolean getIsNewUser() {
		return isNewUser;
	}

	public void setIsNewUser(boolean isNewUser) {
		this.isNewUser = isNewUser;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadIconUrl() {
		return headIconUrl;
	}

	public void setHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl;
	}
}
