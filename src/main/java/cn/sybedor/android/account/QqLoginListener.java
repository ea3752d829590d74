package cn.sybedor.android.account;

import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import cn.sybedor.android.R;

/**
 * Outcome of the QQ sign-in: once QQ has signed the user in, the cloud drive signs in with the
 * QQ identity (request 2003); a failure shows a toast, a cancel does nothing.
 */
class QqLoginListener implements IUiListener {

    private final LoginActivity activity;

    QqLoginListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        activity.showProgress("prgs:login", R.string.login_waiting);
        activity.callAfterReady(2003);
    }

    @Override
    public void onError(UiError error) {
        activity.showToast(R.string.login_failed, Toast.LENGTH_SHORT);
    }

    @Override
    public void onCancel() {
        activity.dismissProgress("prgs:login");
    }
}
