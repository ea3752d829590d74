package com.cyvolio.shortvideo.user;

import com.cyvolio.shortvideo.utils.StringUtils;

import java.util.Properties;

/**
 * Full snapshot of a User as string properties, including uid, the token under "user.t" and the
 * secret key.
 */
class UserContext$1 extends Properties {

	final UserContext userContext;
	final User user;

	UserContext$1(UserContext userContext, User user) {
		super();
		this.userContext = userContext;
		this.user = user;
		// Properties is a Hashtable and rejects null values, so text fields go through
		// StringUtils.toPropertyValue while numeric fields use String.valueOf.
		setProperty("user.uid", StringUtils.toPropertyValue(String.valueOf(user.getUid())));
		setProperty("user.name", StringUtils.toPropertyValue(user.getName()));
		setProperty("user.headIconUrl", StringUtils.toPropertyValue(user.getHeadIconUrl()));
		setProperty("user.sex", StringUtils.toPropertyValue(user.getSex()));
		setProperty("user.desc", StringUtils.toPropertyValue(user.getDesc()));
		// The token's key is the short "user.t"; readers must use exactly this key.
		setProperty("user.t", StringUtils.toPropertyValue(user.getToken()));
		setProperty("user.userSecretKey", StringUtils.toPropertyValue(user.getUserSecretKey()));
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
