package cn.sybedor.android.service.impl;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.KssUser;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.oauth.OAuthToken;

/**
 * Renews the token of an account whose token is old, and stores the new one.
 */
class TokenRefreshTask implements Runnable {
    private final KscAccountService mService;
    private final String mAccount;
    private final KssUser mUser;

    TokenRefreshTask(KscAccountService service, String account, KssUser user) {
        mService = service;
        mAccount = account;
        mUser = user;
    }

    @Override
    public void run() {
        SybedorApi api = mService.getApi(mAccount);
        if (api == null || api.getAuth() == null || !api.getAuth().isValid()) {
            return;
        }
        try {
            api.refreshToken();
            OAuthToken token = api.getAuth().getToken();
            mUser.setToken(token.getKey(), token.getSecret());
            mUser.commitChange(mService.mResolver);
            mService.updateOldestTokenTime();
        } catch (Exception e) {
            Logger.w("TokenRefreshTask", "Failed refresh token of " + mAccount, e);
        }
    }
}
