/*
 * Bundles an auto-login flag and an account string, both set through its only constructor.
 */
package com.cyvolio.shortvideo.user.event;

public class LoginRequest {
    public boolean autoLogin;
    public String account;

    public LoginRequest(boolean aAutoLogin, String aAccount) {
        autoLogin = aAutoLogin;
        account = aAccount;
    }
}
