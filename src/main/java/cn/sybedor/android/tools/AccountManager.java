package cn.sybedor.android.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.sybedor.android.app.KpBasicActivity;

/**
 * The PIN store. While the PIN is on, the app is locked from its start until the right PIN is
 * entered; the lock screens listening are closed when it is unlocked.
 */
public class AccountManager {

    private static final String PREFS_NAME = "pin_lock";
    private static final String KEY_PIN = "pin";
    private static final String KEY_ENABLED = "enabled";

    private static AccountManager instance;

    private final SharedPreferences prefs;
    private final List<KpBasicActivity> listeners = new ArrayList<KpBasicActivity>();
    private boolean unlocked;

    private AccountManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    public boolean checkPin(String pin) {
        String saved = prefs.getString(KEY_PIN, null);
        return saved != null && TextUtils.equals(saved, pin);
    }

    public void setPin(String pin) {
        prefs.edit().putString(KEY_PIN, pin).commit();
        unlocked = true;
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).commit();
    }

    /** True while the PIN is on and has not been entered since the app started. */
    public boolean isLocked() {
        return !unlocked && prefs.getBoolean(KEY_ENABLED, false)
                && prefs.getString(KEY_PIN, null) != null;
    }

    public void unlock() {
        unlocked = true;
        for (KpBasicActivity a : new ArrayList<KpBasicActivity>(listeners)) {
            // the lock screens (the only screens the lock does not cover) close
            if (!a.isNeedLock() && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    public void addListener(KpBasicActivity activity) {
        if (!listeners.contains(activity)) {
            listeners.add(activity);
        }
    }

    public void removeListener(KpBasicActivity activity) {
        listeners.remove(activity);
    }
}
