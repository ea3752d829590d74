// Stand-in for the QQ open SDK's sign-in (com.tencent.connect, not served): the called members only.
// No QQ client or server can be reached here, so a sign-in ends in the listener's error callback
// and the token stays empty.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQAuth {
    private final QQToken token;

    private QQAuth(String appId) {
        this.token = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** QQ sign-in is not available: the listener hears of it at once. */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ sign-in is not available", scope));
        }
        return -1;
    }

    /** Forgets the signed-in user. */
    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null);
    }

    /** No QQ screen was started, so there is no reply to read. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
