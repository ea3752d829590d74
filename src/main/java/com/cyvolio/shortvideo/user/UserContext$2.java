package com.cyvolio.shortvideo.user;

import com.cyvolio.shortvideo.utils.StringUtils;

import java.util.Properties;

/**
 * Profile-only subset of UserContext$1: "user.uid", "user.t" and "user.userSecretKey" are not set
 * here.
 */
class UserContext$2 extends Properties {

	final UserContext userContext;
	final User user;

	UserContext$2(UserContext userContext, User user) {
		super();
		this.userContext = userContext;
		this.user = user;
		// Keys must match those in UserContext$1 so both sets describe the same entries.
		setProperty("user.name", StringUtils.toPropertyValue(user.getName()));
		setProperty("user.headIconUrl", StringUtils.toPropertyValue(user.getHeadIconUrl()));
		setProperty("user.sex", StringUtils.toPropertyValue(user.getSex()));
		setProperty("user.desc", StringUtils.toPropertyValue(user.getDesc()));
		setProperty("user.phoneNum", StringUtils.toPropertyValue(user.getPhoneNum()));
		setProperty("user.existAccountExceptMobile", StringUtils.toPropertyValue(user.getExistAccountExceptMobile()));
		setProperty("user.gold", String.valueOf(user.getGold()));
		setProperty("user.upload", String.valueOf(user.getUpload()));
		setProperty("user.like", String.valueOf(user.getLike()));
		setProperty("user.topic", String.valueOf(user.getTopic()));
		setProperty("user.follow", String.valueOf(user.getFollow()));
		setProperty("user.fans", String.valueOf(user.getFans()));
		setProperty("user.msg", String.valueOf(user.getMsg()));
		setProperty("user.newMsg", String.valueOf(user.getNewMsg()));
		setProperty("user.bindAccount", StringUtils.toPropertyValue(user.getBindAccount()));
		setProperty("user.registTime", String.valueOf(user.getRegistTime()));
		setProperty("user.play", String.valueOf(user.getPlay()));
		setProperty("user.userType", String.valueOf(user.getUserType()));
		setProperty("user.darenNotify", String.valueOf(user.getDarenNotify()));
    }
}
