package cn.sybedor.android.tools;

import android.content.Context;
import android.text.TextUtils;

import cn.sybedor.android.app.SybedorApplication;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.utils.PreferenceUtils;

/**
 * The current account for the screens. It asks the account service when the services are bound;
 * before that it reads and writes the same preference the account service keeps it in
 * ("current_account" of "kss_account_serv"), so the loading screen can start without waiting for
 * the binding.
 */
public class AccountHelper {

    private static final String TAG = "AccountHelper";
    private static final String PREF_NAME = "kss_account_serv";
    private static final String PREF_KEY_CURRENT_ACCOUNT = "current_account";

    private static AccountHelper sInstance;

    private final Context mContext;

    private AccountHelper(Context context) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized AccountHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountHelper(context);
        }
        return sInstance;
    }

    private IAccountService getAccountService() {
        SybedorApplication app = SybedorApplication.getInstance();
        if (app == null || !app.isServiceReady()) {
            return null;
        }
        ServiceProvider provider = app.getServiceProvider();
        return provider == null ? null : provider.getService(IAccountService.class);
    }

    private PreferenceUtils getPreferences() {
        return PreferenceUtils.getPreferences(mContext, PREF_NAME);
    }

    /** The current account, null when no one is signed in. */
    public String getCurrentAccount() {
        IAccountService service = getAccountService();
        if (service != null) {
            try {
                return service.getCurrentAccount();
            } catch (Exception e) {
                Logger.d(TAG, "Failed to ask the account service.", e);
            }
        }
        String account = getPreferences().getString(PREF_KEY_CURRENT_ACCOUNT, null);
        return TextUtils.isEmpty(account) ? null : account;
    }

    /**
     * Makes the account the current one. Through the account service when bound (which also tells
     * its listeners), else straight into its preference, lower-cased as the service stores it.
     */
    public void setCurrentAccount(String account) {
        IAccountService service = getAccountService();
        if (service != null) {
            try {
                service.setCurrentAccount(account);
                return;
            } catch (Exception e) {
                Logger.d(TAG, "Failed to tell the account service.", e);
            }
        }
        if (account != null) {
            account = account.toLowerCase();
        }
        getPreferences().getEditor().putString(PREF_KEY_CURRENT_ACCOUNT, account).commit();
    }
}
