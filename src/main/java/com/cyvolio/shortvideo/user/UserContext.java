package com.cyvolio.shortvideo.user;

import android.content.Context;

import com.cyvolio.shortvideo.common.account.AccountStore;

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
        AccountStore.getInstance(context).putValues(new UserContext$1(this, user));
    }

    public void updateProfile(User user) {
        AccountStore.getInstance(context).putValues(new UserContext$2(this, user));
    }
}
