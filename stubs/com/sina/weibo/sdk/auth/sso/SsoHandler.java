// Stand-in for the Weibo SDK's single sign-on (com.sina.weibo.sdk, not served): the called members
// only. No Weibo client or server can be reached here, so every sign-in ends in the listener's
// failure callback.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    private final Activity activity;
    private final WeiboAuth auth;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, WeiboAuth auth) {
        this.activity = activity;
        this.auth = auth;
    }

    /** Weibo sign-in is not available: the listener is told so at once. */
    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onWeiboException(new WeiboException(
                    "Weibo sign-in is not available (app key " + auth.getAppKey() + ")"));
        }
    }

    /** No sign-in screen was started, so a result reaching here is not a Weibo reply. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (listener != null && resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        }
    }
}
