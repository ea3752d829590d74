// Stand-in for the QQ open SDK (com.tencent.tauth, not served): the called members only. No QQ app
// or service can be reached here: every share ends at once in the listener's onError ("QQ not
// available"), and no activity result belongs to this SDK.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    /** The error code a share gets when QQ can't be reached. */
    public static final int ERROR_NOT_AVAILABLE = -1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener);
    }

    /** No request of this SDK is ever started, so no result is one of its own. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void notAvailable(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ not available", "app " + appId + ": no QQ client"));
        }
    }
}
