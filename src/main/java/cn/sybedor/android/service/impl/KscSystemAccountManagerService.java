/*
 * Keeps the system accounts of type "cn.ksc.telephony" in step with the app's own login state, in
 * both directions. A login event adds a system account and turns on automatic contacts sync for
 * it, and a delete event removes that account. When the system account list changes, every account
 * the "account" sub-service reports as logged in that has no matching system account is deleted
 * there. The sub-service is looked up in onCreate, and getDepends names it.
 */
package cn.sybedor.android.service.impl;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.impl.telephony.AccountTypeManager;

import java.util.ArrayList;

public class KscSystemAccountManagerService implements
        OnAccountsUpdateListener, ServiceComponent {
    private static final String LOG_TAG = "KscSystemAccountManagerService";

    private final KscService mService;
    private KscAccountService mAccountService;
    private final AccountTypeManager mAccountTypeManager;

    public KscSystemAccountManagerService(KscService service) {
        mService = service;
        mAccountTypeManager = AccountTypeManager.getInstance(mService);
    }

    @Override
    public IBinder getBinder() {
        return null;
    }

    @Override
    public long needKeepService() {
        return 0;
    }

    @Override
    public void onCreate() {
        // May be null; if so, the account-update reconciliation returns without doing anything.
        mAccountService = (KscAccountService) mService.getSubService("account");
        mService.registerEventListener("IAccountService.LOGINED", this);
        mService.registerEventListener("IAccountService.LOGOUT", this);
        mService.registerEventListener("IAccountService.DELETE", this);
        mAccountTypeManager.addOnAccountsUpdatedListener(this, null, false);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDestroy() {
        mService.unregisterEventListener("IAccountService.LOGINED", this);
        mService.unregisterEventListener("IAccountService.LOGOUT", this);
        mService.unregisterEventListener("IAccountService.DELETE", this);
        mAccountTypeManager.removeOnAccountsUpdatedListener(this);
    }

    @Override
    public void onEventSent(Intent intent) {
    }

    @Override
    public void onReceiveAction(Intent intent) {
    }

    @Override
    public void onReceiveEvent(ServiceComponent component, Intent in) {
        String action = in.getAction();
        if (TextUtils.equals(action, "IAccountService.LOGINED")) {
            String accountName = in.getStringExtra("account");
            mAccountTypeManager.addAccount(accountName,
                    "cn.ksc.telephony");
            // Marks the new account to sync the contacts provider automatically.
            ContentResolver.setSyncAutomatically(new Account(accountName,
                    "cn.ksc.telephony"),
                    ContactsContract.AUTHORITY, true);
        } else if (TextUtils.equals(action, "IAccountService.LOGOUT")) {
            // nothing to do on logout
        } else if (TextUtils.equals(action, "IAccountService.DELETE")) {
            String accountName = in.getStringExtra("account");
            mAccountTypeManager.removeAccount(accountName,
                    "cn.ksc.telephony");
        }
    }

    public static String[] getDepends() {
        return new String[] {
            "account"
        };
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // Collects only names of this app's account type; accounts of other types are ignored.
        ArrayList accounts_exist = new ArrayList();
        for (Account account : accounts) {
            if (TextUtils.equals(account.type,
                    "cn.ksc.telephony")) {
                accounts_exist.add(account.name);
            }
        }
        deleteNotExistsAccount(accounts_exist);
    }

    private void deleteNotExistsAccount(ArrayList accounts_exist) {
        if (mAccountService == null) {
            return;
        }
        // A null result means there is nothing to reconcile.
        String[] accounts = mAccountService.getLoginedAccounts(true);
        if (accounts == null) {
            return;
        }
        for (String accountName : accounts) {
            // For example, if the app has "a" and "b" logged in and the system holds only "a",
            // then "b" is deleted.
            if (!accounts_exist.contains(accountName)) {
                mAccountService.delete(accountName, null);
                Logger.debug(LOG_TAG, "account:" + accountName
                        + " delete because of this account deleted from account manager!");
            }
        }
    }
}
