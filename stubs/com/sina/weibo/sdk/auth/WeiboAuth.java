// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served): the called members only. It only
// holds the app's registration data for the SSO handler.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app key, redirect URL and permission scope the app is registered with at Weibo. */
public class WeiboAuth {
    private final Context context;
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.context = context;
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }
}
