package com.cyvolio.shortvideo.user;

import android.content.Context;

import com.cyvolio.shortvideo.common.account.AccountStore;
import com.cyvolio.shortvideo.utils.StringUtils;

import java.util.Properties;

/**
 * Writes a {@link User} to the account store under the same "user.*" keys UserSession reads:
 * save() writes the whole account, updateProfile() only the profile (no uid, token or secret).
 */
public class UserContext {

    private final Context context;

    public UserContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void save(User user) {
        AccountStore.getInstance(context).putValues(new AccountProperties(this, user));
    }

    public void updateProfile(User user) {
        AccountStore.getInstance(context).putValues(new ProfileProperties(this, user));
    }

    /**
     * Full snapshot of a User as string properties, including uid, the token under "user.t" and the
     * secret key.
     */
    static class AccountProperties extends Properties {

        final UserContext userContext;
        final User user;

        AccountProperties(UserContext userContext, User user) {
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

    /**
     * Profile-only subset of AccountProperties: "user.uid", "user.t" and "user.userSecretKey" are not set
     * here.
     */
    static class ProfileProperties extends Properties {

        final UserContext userContext;
        final User user;

        ProfileProperties(UserContext userContext, User user) {
            super();
            this.userContext = userContext;
            this.user = user;
            // Keys must match those in AccountProperties so both sets describe the same entries.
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
}
