package cn.sybedor.android.operations;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.openapi.WeiboTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import cn.sybedor.android.R;

/**
 * Outcome of the Weibo sign-in before a share: a valid token is kept and the status is posted
 * with it; a failure (with a toast) or a cancel ends the share screen.
 */
class WeiboAuthCallback implements WeiboAuthListener {

    private final ShareToActivity activity;

    WeiboAuthCallback(ShareToActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bundle values) {
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
        if (token != null && token.isSessionValid()) {
            WeiboTokenKeeper.keepAccessToken(activity, token);
            activity.shareToWeiboWithToken(token);
        } else {
            activity.showToast(R.string.toast_share_failed, Toast.LENGTH_SHORT);
            activity.finishWithFailure();
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        activity.showToast(R.string.toast_share_failed, Toast.LENGTH_SHORT);
        activity.finishWithFailure();
    }

    @Override
    public void onCancel() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
