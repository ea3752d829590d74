package cn.sybedor.android.service.impl;

import cn.sybedor.android.sdk.AuthCallbackListener;

/**
 * Tells the account service when the server refuses an account's token.
 */
class AuthListener implements AuthCallbackListener {
    private final KscAccountService mService;
    private final String mAccount;

    AuthListener(KscAccountService service, String account) {
        mService = service;
        mAccount = account;
    }

    @Override
    public void onAuthExpired() {
        // The token is renewed, or the account marked expired and the user told.
        mService.authExpired(mAccount, false);
    }

    @Override
    public void onAuthFailed() {
        mService.onAuthFailed(mAccount);
    }
}
