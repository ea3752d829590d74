package cn.sybedor.android.account;

import cn.sybedor.android.R;

/**
 * Runs on the main thread after a registration by phone succeeded: the new account signs in with
 * the password just set (request 2001 of the activity).
 */
class LoginResultRunnable implements Runnable {

    private final InputCodeActivity activity;
    private final String account;
    private final String password;

    LoginResultRunnable(InputCodeActivity activity, String account, String password) {
        this.activity = activity;
        this.account = account;
        this.password = password;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.showProgress("prgs:input_code", R.string.login_waiting);
        activity.callAfterReady(2001, account, password);
    }
}
