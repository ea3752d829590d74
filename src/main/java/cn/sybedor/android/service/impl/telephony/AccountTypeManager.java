package cn.sybedor.android.service.impl.telephony;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import cn.sybedor.android.log.Logger;

/**
 * The system accounts the app keeps for its signed-in users (for the contacts sync). The system
 * only lets the app add and remove accounts of a type it holds the authenticator of; where it
 * refuses, the refusal is logged and the app goes on without the system account.
 */
public class AccountTypeManager {

    private static final String TAG = "AccountTypeManager";
    private static AccountTypeManager sInstance;

    private final AccountManager mManager;

    private AccountTypeManager(Context context) {
        mManager = AccountManager.get(context);
    }

    public static synchronized AccountTypeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountTypeManager(context.getApplicationContext() == null
                    ? context : context.getApplicationContext());
        }
        return sInstance;
    }

    /** Adds the system account when it isn't there yet; false when the system refuses. */
    public boolean addAccount(String name, String type) {
        try {
            Account account = new Account(name, type);
            for (Account a : mManager.getAccountsByType(type)) {
                if (a.equals(account)) {
                    return true;
                }
            }
            return mManager.addAccountExplicitly(account, null, null);
        } catch (RuntimeException e) {
            Logger.d(TAG, "Failed to add the system account " + name, e);
            return false;
        }
    }

    /** Removes the system account; false when it isn't there or the system refuses. */
    public boolean removeAccount(String name, String type) {
        try {
            Account account = new Account(name, type);
            if (Build.VERSION.SDK_INT >= 22) {
                return mManager.removeAccountExplicitly(account);
            }
            mManager.removeAccount(account, null, null);
            return true;
        } catch (RuntimeException e) {
            Logger.d(TAG, "Failed to remove the system account " + name, e);
            return false;
        }
    }

    public void addOnAccountsUpdatedListener(OnAccountsUpdateListener listener, Handler handler,
            boolean updateImmediately) {
        try {
            mManager.addOnAccountsUpdatedListener(listener, handler, updateImmediately);
        } catch (RuntimeException e) {
            Logger.d(TAG, "Failed to watch the system accounts.", e);
        }
    }

    public void removeOnAccountsUpdatedListener(OnAccountsUpdateListener listener) {
        try {
            mManager.removeOnAccountsUpdatedListener(listener);
        } catch (RuntimeException e) {
            Logger.d(TAG, "Failed to stop watching the system accounts.", e);
        }
    }
}
