// Stand-in for the QQ open SDK's sharing (com.tencent.connect, not served): the called members
// only. No QQ client can be reached here, so a share ends in the listener's error callback.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQShare {
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;

    private final QQToken token;

    public QQShare(Context context, QQToken token) {
        this.token = token;
    }

    /** Sharing to QQ is not available: the listener hears of it at once. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ sharing is not available",
                    token == null ? null : token.getAppId()));
        }
    }

    /** No QQ screen was started, so there is no reply to read. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
