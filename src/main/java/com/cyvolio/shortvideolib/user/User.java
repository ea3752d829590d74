/*
 * Holds one user's profile, account and counter fields, mostly as plain getters and setters. The
 * only logic is the user-type handling. setUserTypes stores the array of types and derives the
 * single userType from it, taking the type with the highest priority in USER_PRIORITY.
 * containUserType searches that same array. setUserType writes userType directly without touching
 * userTypes, so calling it after setUserTypes can leave the two out of step.
 */
package com.cyvolio.shortvideolib.user;

import android.util.SparseIntArray;

public class User {
	private String existAccountExceptMobile;
	private String currentAccountType;
	/**
	 * 用户上传视频数量
	 */
	private long uploadVideoCount;

	/**
	 * 用户的好赞数量
	 */
	private long likedVideoCount;

	/**
	 * 用户的关注数量
	 */
	private long userFollowCount;

	/**
	 * 用户的粉丝数量
	 */
	private long userFansCount;

	/**
	 * 用户关注的标签数量
	 */
	private long followedTagCount;

	/**
	 * 用户性别
	 */
	private String sex;

	/**
	 * 用户密钥
	 */
	private String userSecretKey;

	/**
	 * 用户绑定的三方帐号
	 */
	private String userBindAccount;

	/**
	 * 用户名
	 */
	private String userName;

	private String text;

	/**
	 * 用户头像地址
	 */
	private String headIconUrl;

	/**
	 * 是否为新用户
	 */
	private boolean isNewUser;

	/**
	 * 用户id
	 */
	private long userId = 0;
	/**
	 * 用户绑定的手机号码
	 */
	private String phoneNum;
	/**
	 * 注册的时间戳
	 */
	private long registTime;

	/**
	 * 金币
	 */
	private long gold;
	/**
	 * 类型
	 */
	private int userType;

	/**
	 * 多值用户类型，例如，用户可以同时是VIP和大V
	 */
	private int[] userTypes;

	/**
	 * 消息数量,包括点赞通知数量和私信聊天数量
	 */
	private long messageCount;
	/**
	 * 未读消息数量包括点赞通知数量和私信聊天数量
	 */
	private long newMessageCount;
	/**
	 * 达人通知
	 */
	private long darenNotify;
	/**
	 * 账号描述
	 */
	private String desc;
	/**
	 * 视频播放数量
	 */
	private long videoPlayCount;

	/**
	 * 获取当前账户类型
	 */
	public String getCurrentAccountType() {
		return currentAccountType;
	}

	/**
	 * @return 视频播放量
	 */
	public long getVideoPlayCount() {
		return videoPlayCount;
	}

	public void setVideoPlayCount(long videoPlayCount) {
		this.videoPlayCount = videoPlayCount;
	}

	public long getNewMessageCount() {
		return newMessageCount;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getDarenNotify() {
		return darenNotify;
	}

	public void setDarenNotify(long darenNotify) {
		this.darenNotify = darenNotify;
	}

	public void setNewMessageCount(long newMessageCount) {
		this.newMessageCount = newMessageCount;
	}

	public String getExistAccountExceptMobile() {
		return existAccountExceptMobile;
	}

	public void setExistAccountExceptMobile(String existAccountExceptMobile) {
		this.existAccountExceptMobile = existAccountExceptMobile;
	}

	/**
	 * 设置当前账户类型
	 */
	public void setCurrentAccountType(String currentAccountType) {
		this.currentAccountType = currentAccountType;
	}


	public long getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(long messageCount) {
		this.messageCount = messageCount;
	}

	/**
	 * 用户类型常量
	 */
	public static final int TYPE_VIP = 8;
	public static final int TYPE_GOD = 9;// 大V
	public static final int TYPE_GODDESS= 10;// 达人

	/**
	 * 不同用户类型的优先级
	 */
	private static final SparseIntArray USER_PRIORITY;
	static {
		// Priorities run VIP 3, GOD 2, GODDESS 1. Any other type has no entry and counts as
		// priority 0 in getPrioritizedUserType.
		USER_PRIORITY = new SparseIntArray(3);
		USER_PRIORITY.put(TYPE_VIP, 3);
		USER_PRIORITY.put(TYPE_GOD, 2);
		USER_PRIORITY.put(TYPE_GODDESS, 1);
	}

	public int[] getUserTypes() {
		// Returns the stored array itself, so a caller that changes its elements changes this
		// user's types without userType being recomputed.
		return userTypes;
	}

	/**
	 * 根据用户类型优先级，返回优先级最高的用户类型
	 * @param types 用户类型集合
	 * @return 优先级最高的用户类型
	 */
	public static int getPrioritizedUserType(int[] types) {
		// Null or empty input returns 0. Example {10, 8}: 10 maps to 1 and 8 maps to 3, so the
		// maximum is 3, indexOfValue(3) finds the VIP entry, and 8 is returned. For {5} the
		// maximum stays 0, no entry holds the value 0, and the method falls through to return 0.
		if (types != null && types.length > 0) {
			int max = 0;
			for (int type : types) {
				max = Math.max(max, USER_PRIORITY.get(type, 0));
			}
			// indexOfValue returns the first key holding that value, which is exact only while
			// every priority in the table stays distinct.
			int index = USER_PRIORITY.indexOfValue(max);
			if (index > -1) {
				return USER_PRIORITY.keyAt(index);
			}
		}
		return 0;
	}

	/**
	 * 判断用户中是否含有某种类型
	 * @param type 待检测的用户类型
	 * @return true：含有某种用户类型
	 */
	public boolean containUserType(int type) {
		// Linear scan of the stored types; a null or empty array returns false for any type.
		if (userTypes != null && userTypes.length > 0) {
			for (int t: userTypes) {
				if (t == type) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	public void setUserTypes(int[] userTypes) {
		this.userTypes = userTypes;
		// Keeps userType in step with the new array, and resets it to 0 when the array is null,
		// empty or holds no known type.
		this.userType = getPrioritizedUserType(userTypes);
	}

	public String getUserSecretKey() {
		return userSecretKey;
	}

	public void setUserSecretKey(String userSecretKey) {
		this.userSecretKey = userSecretKey;
	}

	public int getUserType() {
		return userType;
	}

	/**
	 * Overrides the derived value only; userTypes and containUserType are unaffected.
	 */
	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getT() {
		return text;
	}

	public void setT(String text) {
		this.text = text;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * @return 用户id
	 */
	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public boolean isNewUser() {
		return isNewUser;
	}

	public void setIsNewUser(boolean isNewUser) {
		this.isNewUser = isNewUser;
	}

	public void setUserName(String userName){
		this.userName = userName;
	}


	public String getHeadIconUrl() {
		return headIconUrl;
	}


	public void setHeadIconUrl(String url){
		this.headIconUrl = url;
	}

	public long getUploadVideoCount() {
		return uploadVideoCount;
	}

	/**
	 * 获取用户的点赞视频数量
	 *
	 * @return
	 */
	public long getLikedVideoCount() {
		return likedVideoCount;
	}

	/**
	 * 获取关注数量
	 *
	 * @return
	 */
	public long getUserFollowCount() {
		return userFollowCount;
	}

	/**
	 * 获取粉丝数量
	 *
	 * @return
	 */
	public long getUserFansCount() {
		return userFansCount;
	}

	public void setUploadVideoCount(long uploadVideoCount) {
		this.uploadVideoCount = uploadVideoCount;
	}

	public void setLikedVideoCount(long likedVideoCount) {
		this.likedVideoCount = likedVideoCount;
	}

	public void setUserFollowCount(long userFollowCount) {
		this.userFollowCount = userFollowCount;
	}

	public void setUserFansCount(long userFansCount) {
		this.userFansCount = userFansCount;
	}

	/**
	 * 获取用户关注的标签数量
	 *
	 * @return
	 */
	public long getFollowedTagCount() {
		return followedTagCount;
	}

	public void setFollowedTagCount(long followedTagCount) {
		this.followedTagCount = followedTagCount;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUserBindAccount() {
		return userBindAccount;
	}

	public void setUserBindAccount(String userBindAccount) {
		this.userBindAccount = userBindAccount;
	}

	/**
	 * 获取用户绑定的手机号码
	 *
	 * @return
	 */
	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	/**
	 * @return 注册的时间戳
	 */
	public long getRegistTime() {
		return registTime;
	}

	public void setRegistTime(long registTime) {
		this.registTime = registTime;
	}

	/**
	 * 获取金币
	 */
	public long getGold() {
		return gold;
	}

	/**
	 * 设置金币
	 */
	public void setGold(long gold) {
		this.gold = gold;
	}
}
