package com.cyvolio.shortvideo.common.account;

/**
 * The logged-in account as the feed sees it; the state lives in {@link UserSession}.
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** The logged-in user's id, 0 while nobody is logged in. */
    public long getUserId() {
        return UserSession.getInstance().getUid();
    }
}
