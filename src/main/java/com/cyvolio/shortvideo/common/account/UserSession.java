/*
 * Tracks the logged-in user in memory and mirrors the profile into AccountStore under keys
 * prefixed with "user.". login replaces the in-memory user and writes every profile key, restore
 * rebuilds the user from those keys and counts as logged in only when the stored uid is above 0,
 * and clear resets memory and deletes the same keys. The update and counter methods change the
 * in-memory UserInfo and write the matching keys at once, so memory and storage move together. The
 * uid field, not the user object, decides isLoggedIn.
 */
package com.cyvolio.shortvideo.common.account;

import android.content.Context;
import android.text.TextUtils;

import com.cyvolio.shortvideo.common.utils.AppContext;
import com.cyvolio.shortvideo.common.utils.NumberFormatUtils;

import java.util.Properties;

public class UserSession {
    private static volatile UserSession instance;
    /**
     * Kept alongside user so isLoggedIn and getUid work from one number; it is set only by login
     * and restore and reset by clear.
     */
    private long uid;
    private UserInfo user;
    private Context context;

    /**
     * The context comes from AppContext and is handed to AccountStore on every storage call.
     */
    private UserSession() {
        context = AppContext.getContext();
    }

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null)
                    instance = new UserSession();
            }
        }
        return instance;
    }

    /**
     * Builds a UserInfo from stored keys; a missing key gives a null string, and numeric fields go
     * through the parse helpers with 0 as the fallback. Each getValue call reloads the properties
     * file, so this reads it once per field. The type arrays are not stored, so the result has
     * null userTypes and only the stored userType and userTypeName.
     */
    private UserInfo loadUser() {
        UserInfo user = new UserInfo();
        user.setUid(NumberFormatUtils.parseLongOrDefault(getValue("user.uid"), 0));
        user.setUserName(getValue("user.name"));
        user.setHeadIconUrl(getValue("user.headIconUrl"));
        user.setHeadIcon600Url(getValue("user.headIcon600Url"));

        user.setBirthday(getValue("user.birthday"));
        user.setLocation(getValue("user.location"));
        user.setProvince(getValue("user.province"));
        user.setVisitorCount(NumberFormatUtils.parseLongOrDefault(getValue("user.visitorCount"), 0));

        user.setSex(getValue("user.sex"));
        user.setDesc(getValue("user.desc"));
        // The token is stored under the short key "user.t", which login and clear use as well.
        user.setToken(getValue("user.t"));
        user.setUserSecretKey(getValue("user.userSecretKey"));
        user.setPhoneNum(getValue("user.phoneNum"));
        user.setExistAccountExceptMobile(getValue("user.existAccountExceptMobile"));
        user.setGold(NumberFormatUtils.parseLongOrDefault(getValue("user.gold"), 0));
        user.setUploadCount(NumberFormatUtils.parseLongOrDefault(getValue("user.upload"), 0));
        user.setLikeCount(NumberFormatUtils.parseLongOrDefault(getValue("user.like"), 0));
        user.setTopicCount(NumberFormatUtils.parseLongOrDefault(getValue("user.topic"), 0));
        user.setFollowCount(NumberFormatUtils.parseLongOrDefault(getValue("user.follow"), 0));
        user.setFansCount(NumberFormatUtils.parseLongOrDefault(getValue("user.fans"), 0));
        user.setMsgCount(NumberFormatUtils.parseLongOrDefault(getValue("user.msg"), 0));
        user.setNewMsgCount(NumberFormatUtils.parseLongOrDefault(getValue("user.newMsg"), 0));
        user.setBindAccount(getValue("user.bindAccount"));
        user.setRegistTime(NumberFormatUtils.parseLongOrDefault(getValue("user.registTime"), 0));
        user.setPlayCount(NumberFormatUtils.parseLongOrDefault(getValue("user.play"), 0));
        user.setUserType(NumberFormatUtils.parseIntOrDefault(getValue("user.userType"), 0));
        user.setUserTypeName(getValue("user.userTypeName"));
        // The daren value is kept under "user.darenNotify"; login, updateUser and clear use the
        // same key.
        user.setDaren(NumberFormatUtils.parseLongOrDefault(getValue("user.darenNotify"), 0));
        return user;
    }

    /**
     * Overwrites the gold count with extra rather than adding to it, and only when a user is in
     * memory; with no user nothing is stored.
     */
    public void updateGold(long extra) {
        if (user != null) {
            user.setGold(extra);
            saveValue("user.gold", String.valueOf(extra));
        }
    }

    /**
     * Sets uid and user before writing, so isLoggedIn is true even if the write fails, since
     * AccountStore only prints write errors. The kept UserInfo is the caller's object, so later
     * changes to it show through getUser.
     */
    public void login(final UserInfo loginData) {// 重新设置UID
        uid = loginData.getUid();

        // 保存基本信息
        user = loginData;
        // 保存登录信息
        saveValues(new Properties() {
            {
                // Properties, being a Hashtable, throws on null values; string fields are passed
                // through nullToEmpty before being set, while longs go through String.valueOf,
                // which never returns null.
                this.setProperty("user.uid", NumberFormatUtils.nullToEmpty(String.valueOf(loginData.getUid())));
                this.setProperty("user.name", NumberFormatUtils.nullToEmpty(loginData.getUserName()));
                this.setProperty("user.headIconUrl", NumberFormatUtils.nullToEmpty(loginData.getHeadIconUrl()));
                this.setProperty("user.headIcon600Url", NumberFormatUtils.nullToEmpty(loginData.getHeadIcon600Url()));
                this.setProperty("user.location", NumberFormatUtils.nullToEmpty(loginData.getLocation()));
                this.setProperty("user.province", NumberFormatUtils.nullToEmpty(loginData.getProvince()));
                this.setProperty("user.birthday", NumberFormatUtils.nullToEmpty(loginData.getBirthday()));
                this.setProperty("user.visitorCount", String.valueOf(loginData.getVisitorCount()));
                this.setProperty("user.sex", NumberFormatUtils.nullToEmpty(loginData.getSex()));
                this.setProperty("user.desc", NumberFormatUtils.nullToEmpty(loginData.getDesc()));
                this.setProperty("user.t", NumberFormatUtils.nullToEmpty(loginData.getToken()));
                this.setProperty("user.userSecretKey", NumberFormatUtils.nullToEmpty(loginData.getUserSecretKey()));
                this.setProperty("user.phoneNum", NumberFormatUtils.nullToEmpty(loginData.getPhoneNum()));
                this.setProperty("user.existAccountExceptMobile", NumberFormatUtils.nullToEmpty(loginData.getExistAccountExceptMobile()));
                this.setProperty("user.gold", String.valueOf(loginData.getGold()));
                this.setProperty("user.upload", String.valueOf(loginData.getUploadCount()));
                this.setProperty("user.like", String.valueOf(loginData.getLikeCount()));
                this.setProperty("user.topic", String.valueOf(loginData.getTopicCount()));
                this.setProperty("user.follow", String.valueOf(loginData.getFollowCount()));
                this.setProperty("user.fans", String.valueOf(loginData.getFansCount()));
                this.setProperty("user.msg", String.valueOf(loginData.getMsgCount()));
                this.setProperty("user.newMsg", String.valueOf(loginData.getNewMsgCount()));
                this.setProperty("user.bindAccount", NumberFormatUtils.nullToEmpty(loginData.getBindAccount()));
                this.setProperty("user.registTime", String.valueOf(loginData.getRegistTime()));
                this.setProperty("user.play", String.valueOf(loginData.getPlayCount()));
                this.setProperty("user.userType", String.valueOf(loginData.getUserType()));
                this.setProperty("user.userTypeName", NumberFormatUtils.nullToEmpty(loginData.getUserTypeName()));
                this.setProperty("user.darenNotify", String.valueOf(loginData.getDaren()));
            }
        });
    }

    /**
     * Like updateGold, changes nothing in memory or on disk when no user is loaded.
     */
    public void updateSex(String extra) {
        if (user != null) {
            user.setSex(extra);
            saveValue("user.sex", extra);
        }

    }

    /**
     * These four storage helpers delegate to the AccountStore singleton, so the user keys share
     * one file with any other data written through AccountStore.
     */
    public void saveValue(String key, String value) {
        AccountStore.getInstance(context).putValue(key, value);
    }

    public void saveValues(Properties values) {
        AccountStore.getInstance(context).putValues(values);
    }

    public void removeValues(String... keys) {
        AccountStore.getInstance(context).removeValues(keys);
    }

    public String getValue(String key) {
        return AccountStore.getInstance(context).getValue(key);
    }

    /**
     * A missing uid, or one that parses to 0 or below, counts as no session, and clear then
     * deletes any leftover user keys so a partial profile does not survive.
     */
    public void restore() {
        UserInfo user = loadUser();
        if (user != null && user.getUid() > 0) {
            uid = user.getUid();
            this.user = user;
        } else {
            clear();
        }
    }

    /**
     * Copies the profile fields of userInfo onto the in-memory user when one exists, then writes
     * the same fields to storage whether or not a user is in memory. uid, token and secret key are
     * left as they were, both in memory and on disk, so the session's identity and token survive
     * the update.
     */
    public void updateUser(final UserInfo userInfo) {
        if (user != null) {
            user.setUserName(userInfo.getUserName());
            user.setHeadIconUrl(userInfo.getHeadIconUrl());
            user.setHeadIcon600Url(userInfo.getHeadIcon600Url());

            user.setBirthday(userInfo.getBirthday());
            user.setLocation(userInfo.getLocation());
            user.setProvince(userInfo.getProvince());
            user.setVisitorCount(userInfo.getVisitorCount());

            user.setSex(userInfo.getSex());
            user.setDesc(userInfo.getDesc());

            user.setPhoneNum(userInfo.getPhoneNum());
            user.setExistAccountExceptMobile(userInfo.getExistAccountExceptMobile());
            user.setGold(userInfo.getGold());
            user.setUploadCount(userInfo.getUploadCount());
            user.setLikeCount(userInfo.getLikeCount());
            user.setTopicCount(userInfo.getTopicCount());
            user.setFollowCount(userInfo.getFollowCount());
            user.setFansCount(userInfo.getFansCount());
            user.setMsgCount(userInfo.getMsgCount());
            user.setNewMsgCount(userInfo.getNewMsgCount());
            user.setBindAccount(userInfo.getBindAccount());
            user.setRegistTime(userInfo.getRegistTime());

            user.setPlayCount(userInfo.getPlayCount());
            user.setUserType(userInfo.getUserType());
            user.setUserTypeName(userInfo.getUserTypeName());
            user.setDaren(userInfo.getDaren());
        }

        saveValues(new Properties() {
            {
                this.setProperty("user.name", NumberFormatUtils.nullToEmpty(userInfo.getUserName()));
                this.setProperty("user.headIconUrl", NumberFormatUtils.nullToEmpty(userInfo.getHeadIconUrl()));
                this.setProperty("user.headIcon600Url", NumberFormatUtils.nullToEmpty(userInfo.getHeadIcon600Url()));
                this.setProperty("user.location", NumberFormatUtils.nullToEmpty(userInfo.getLocation()));
                this.setProperty("user.province", NumberFormatUtils.nullToEmpty(userInfo.getProvince()));
                this.setProperty("user.birthday", NumberFormatUtils.nullToEmpty(userInfo.getBirthday()));
                this.setProperty("user.visitorCount", String.valueOf(userInfo.getVisitorCount()));

                this.setProperty("user.sex", NumberFormatUtils.nullToEmpty(userInfo.getSex()));
                this.setProperty("user.desc", NumberFormatUtils.nullToEmpty(userInfo.getDesc()));
                this.setProperty("user.phoneNum", NumberFormatUtils.nullToEmpty(userInfo.getPhoneNum()));
                this.setProperty("user.existAccountExceptMobile", NumberFormatUtils.nullToEmpty(userInfo.getExistAccountExceptMobile()));
                this.setProperty("user.gold", String.valueOf(userInfo.getGold()));
                this.setProperty("user.upload", String.valueOf(userInfo.getUploadCount()));
                this.setProperty("user.like", String.valueOf(userInfo.getLikeCount()));
                this.setProperty("user.topic", String.valueOf(userInfo.getTopicCount()));
                this.setProperty("user.follow", String.valueOf(userInfo.getFollowCount()));
                this.setProperty("user.fans", String.valueOf(userInfo.getFansCount()));
                this.setProperty("user.msg", String.valueOf(userInfo.getMsgCount()));
                this.setProperty("user.newMsg", String.valueOf(userInfo.getNewMsgCount()));
                this.setProperty("user.bindAccount", NumberFormatUtils.nullToEmpty(userInfo.getBindAccount()));
                this.setProperty("user.registTime", String.valueOf(userInfo.getRegistTime()));
                this.setProperty("user.play", String.valueOf(userInfo.getPlayCount()));
                this.setProperty("user.userType", String.valueOf(userInfo.getUserType()));
                this.setProperty("user.userTypeName", NumberFormatUtils.nullToEmpty(userInfo.getUserTypeName()));
                this.setProperty("user.darenNotify", String.valueOf(userInfo.getDaren()));

            }

        });
    }

    public long getUid() {
        return uid;
    }

    /**
     * Only a positive uid counts; 0, the value after clear or a restore with no stored uid, means
     * logged out.
     */
    public boolean isLoggedIn() {
        return this.uid > 0;
    }

    public UserInfo getUser() {
        return user;
    }

    /**
     * True only when a user is loaded and its flag is exactly the string "1".
     */
    public boolean isExistAccountExceptMobile() {
        return user != null ? "1".equals(user.getExistAccountExceptMobile()) : false;
    }

    /**
     * False when no user is loaded or the phone number is null or empty.
     */
    public boolean hasPhoneNum() {
        return user != null && !TextUtils.isEmpty(user.getPhoneNum());
    }

	/**
	 * The counter methods adjust the in-memory value by one and rewrite just that key; with no
	 * user loaded they do nothing.
	 */
	public void incrementUploadCount() {
		if (user != null) {
			long count = user.getUploadCount();
			count ++;

			user.setUploadCount(count);
			saveValue("user.upload", String.valueOf(count));
		}
	}

    /**
     * No floor is applied, so a count of 0 becomes -1 and is stored that way.
     */
    public void decrementUploadCount() {
        if (user != null) {
            long count = user.getUploadCount();
            count --;

            user.setUploadCount(count);
            saveValue("user.upload", String.valueOf(count));
        }
    }


    public void incrementLikeCount() {
		if (user != null) {
			long count = user.getLikeCount();
			count ++;

			user.setLikeCount(count);
			saveValue("user.like", String.valueOf(count));
		}
	}

    public void decrementLikeCount() {
        if (user != null) {
            long count = user.getLikeCount();
            count --;

            user.setLikeCount(count);
            saveValue("user.like", String.valueOf(count));
        }
    }

	public void incrementFollowCount() {
		if (user != null) {
			long count = user.getFollowCount();
			count ++;

			user.setFollowCount(count);
			saveValue("user.follow", String.valueOf(count));
		}
	}

    public void decrementFollowCount() {
        if (user != null) {
            long count = user.getFollowCount();
            count --;

            user.setFollowCount(count);
            saveValue("user.follow", String.valueOf(count));
        }
    }

    /**
     * Removes exactly the 28 keys that login writes and no others, so other data in the same file
     * survives; a key added to login or updateUser must also be added here or it will remain after
     * clear.
     */
    public void clear() {
        uid = 0;
        user = null;
        removeValues("user.uid", "user.name", "user.headIconUrl", "user.headIcon600Url", "user.sex", "user.desc", "user.t", "user.userSecretKey", "user.phoneNum", "user.existAccountExceptMobile", "user.birthday", "user.location", "user.province", "user.gold", "user.upload", "user.like", "user.topic", "user.follow", "user.visitorCount", "user.fans", "user.msg", "user.newMsg", "user.bindAccount", "user.registTime", "user.play", "user.userType", "user.userTypeName", "user.darenNotify");
    }
}
