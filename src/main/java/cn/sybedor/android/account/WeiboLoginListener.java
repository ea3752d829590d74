package cn.sybedor.android.account;

import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import cn.sybedor.android.R;

/**
 * Outcome of the Weibo sign-in: with the token and uid Weibo returned, the cloud drive signs in
 * (request 2002); a failure shows a toast, a cancel does nothing.
 */
class WeiboLoginListener implements WeiboAuthListener {

    private final LoginActivity activity;

    WeiboLoginListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bundle values) {
        activity.showProgress("prgs:login", R.string.login_waiting);
        activity.callAfterReady(2002, values);
    }

    @Override
    public void onWeiboException(WeiboException e) {
        activity.showToast(R.string.login_failed, Toast.LENGTH_SHORT);
    }

    @Override
    public void onCancel() {
        activity.dismissProgress("prgs:login");
    }
}
