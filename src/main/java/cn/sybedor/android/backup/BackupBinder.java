package cn.sybedor.android.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Which account the phone's automatic backups belong to. Signing in binds the account; opening
 * the home screen rebinds when another account is in use there. A change of account lets the
 * backup modules reload their settings for the new one.
 */
public class BackupBinder {

    private static final String PREFS = "backup_binder";
    private static final String KEY_ACCOUNT = "bound_account";

    private static BackupBinder sInstance;

    private final SharedPreferences prefs;

    private BackupBinder(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized BackupBinder getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BackupBinder(context);
        }
        return sInstance;
    }

    /** The account the backups belong to, or null. */
    public String getBoundAccount() {
        return prefs.getString(KEY_ACCOUNT, null);
    }

    /** Makes the account the owner of the phone's backups. */
    public void bindAccount(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        prefs.edit().putString(KEY_ACCOUNT, account).commit();
        AutoBackup.start(context, account);
    }

    /** Binds the account unless it already owns the backups. */
    public void bind(Context context, String account) {
        if (!TextUtils.isEmpty(account) && !TextUtils.equals(account, getBoundAccount())) {
            bindAccount(context, account);
        }
    }
}
