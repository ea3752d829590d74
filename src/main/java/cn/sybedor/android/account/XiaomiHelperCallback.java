package cn.sybedor.android.account;

import android.os.Bundle;
import android.widget.Toast;

import cn.sybedor.android.R;

/**
 * Outcome of the Xiaomi authorisation on the sign-in screen: with the token data the cloud drive
 * signs in (request 2004 with the data); a failure shows a toast.
 */
class XiaomiHelperCallback {

    private final LoginActivity activity;

    XiaomiHelperCallback(LoginActivity activity) {
        this.activity = activity;
    }

    void onAuthorized(Bundle data) {
        activity.showProgress("prgs:login", R.string.login_waiting);
        activity.callAfterReady(2004, data);
    }

    void onFailed(String reason) {
        activity.dismissProgress("prgs:login");
        activity.showToast(R.string.login_failed, Toast.LENGTH_SHORT);
    }
}
