// Stand-in for the QQ open SDK (com.tencent.connect, not served): the called members only. It
// holds the app id and, after a sign-in, the user's open id and access token.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Signed in: an open id and an access token are held. */
    public boolean isSessionValid() {
        return openId != null && accessToken != null;
    }
}
