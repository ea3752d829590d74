package cn.sybedor.android.account;

import cn.sybedor.android.R;

/**
 * Runs on the main thread after the registration succeeded: the new account signs in with its
 * password (request 2001 of the registration screen).
 */
class AutoLoginRunnable implements Runnable {

    private final NormalRegisterActivity activity;
    private final String account;
    private final String password;

    AutoLoginRunnable(NormalRegisterActivity activity, String account, String password) {
        this.activity = activity;
        this.account = account;
        this.password = password;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.showProgress("prgs:normal_reg", R.string.login_waiting);
        activity.callAfterReady(2001, account, password);
    }
}
