package com.cyvolio.shortvideo.user;

import android.content.Context;
import android.text.TextUtils;

import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.common.account.UserSession;

/**
 * The screens' view of the logged-in user. The state itself lives in {@link UserSession}; this
 * answers login checks and hands the stored profile out as a {@link UserInfo}.
 */
public class UserManager {

    private static volatile UserManager instance;

    private final Context context;

    private UserManager(Context context) {
        this.context = context;
    }

    public static UserManager getInstance() {
        return getInstance(ShortVideoApplication.getInstance());
    }

    public static UserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private UserSession session() {
        return UserSession.getInstance();
    }

    public boolean isLoggedIn() {
        return session().isLoggedIn();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public long getUserId() {
        return session().getUid();
    }

    public long getUid() {
        return getUserId();
    }

    public boolean isPhoneBound() {
        return session().hasPhoneNum();
    }

    /** The stored profile of the logged-in user; an empty one while nobody is logged in. */
    public UserInfo getCurrentUser() {
        UserInfo info = new UserInfo();
        com.cyvolio.shortvideo.common.account.UserInfo user = session().getUser();
        info.userId = session().getUid();
        if (user != null) {
            info.userName = user.getUserName();
            info.nickName = user.getUserName();
            info.headIconUrl = user.getHeadIconUrl();
            info.headIcon600Url = user.getHeadIcon600Url();
            info.iconUrl = TextUtils.isEmpty(user.getHeadIcon600Url())
                    ? user.getHeadIconUrl() : user.getHeadIcon600Url();
            info.avatarUrl = user.getHeadIconUrl();
            info.sex = user.getSex();
            info.description = user.getDesc();
            info.birthday = user.getBirthday();
            info.location = user.getLocation();
            info.userFansCount = user.getFansCount();
            info.videoCount = user.getUploadCount();
            info.playCount = user.getPlayCount();
            info.registerTime = user.getRegistTime();
            info.userTypes = user.getUserTypes();
            info.userType = user.getUserType();
        }
        return info;
    }

    public UserInfo getUserInfo() {
        return getCurrentUser();
    }

    public UserInfo getUser() {
        return getCurrentUser();
    }
}
