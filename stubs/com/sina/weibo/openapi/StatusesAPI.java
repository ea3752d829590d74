// Stand-in for the Weibo status API (posting to the Weibo server, not served): the called members
// only. No Weibo server can be reached here, so every request ends in the listener's failure
// callback.
package com.sina.weibo.openapi;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
    private final Oauth2AccessToken token;

    public StatusesAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    /** Posts a text status. */
    public void update(String content, String lat, String lon, RequestListener listener) {
        fail(listener);
    }

    /** Posts a status with a picture. */
    public void upload(String content, Bitmap bitmap, String lat, String lon,
            RequestListener listener) {
        fail(listener);
    }

    private void fail(RequestListener listener) {
        if (listener == null) {
            return;
        }
        if (token == null || !token.isSessionValid()) {
            listener.onWeiboException(new WeiboException("No valid Weibo access token"));
        } else {
            listener.onWeiboException(new WeiboException("Weibo is not available"));
        }
    }
}
