package cn.sybedor.android.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

/**
 * The Xiaomi account signed in on the device (account type "com.xiaomi"), read from the system
 * account manager: whether there is one, its user id and its stored auth token.
 */
class XiaomiAccountHelper {

    static final String ACCOUNT_TYPE = "com.xiaomi";
    static final String TOKEN_TYPE = "oauth2.0";

    private static XiaomiAccountHelper sInstance;

    private final AccountManager accountManager;

    private XiaomiAccountHelper(Context context) {
        accountManager = AccountManager.get(context.getApplicationContext());
    }

    static synchronized XiaomiAccountHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new XiaomiAccountHelper(context);
        }
        return sInstance;
    }

    private Account getAccount() {
        try {
            Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
            return accounts.length > 0 ? accounts[0] : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    boolean hasAccount() {
        return getAccount() != null;
    }

    /** The Xiaomi user id (the account's name), or null without an account. */
    String getUserId() {
        Account account = getAccount();
        return account == null ? null : account.name;
    }

    /** The auth token the Xiaomi account holds, or null when none is stored. */
    String getAuthToken() {
        Account account = getAccount();
        if (account == null) {
            return null;
        }
        try {
            return accountManager.peekAuthToken(account, TOKEN_TYPE);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Asks the account's authenticator for an auth token; it may show its own confirmation screen
     * over the activity. The token is kept by the account manager and read with getAuthToken.
     */
    void requestAuthToken(Activity activity) {
        Account account = getAccount();
        if (account == null) {
            return;
        }
        try {
            accountManager.getAuthToken(account, TOKEN_TYPE, null, activity, null, null);
        } catch (SecurityException e) {
            // Not allowed to use the Xiaomi account: the sign-in goes through the full authorisation.
        }
    }
}
