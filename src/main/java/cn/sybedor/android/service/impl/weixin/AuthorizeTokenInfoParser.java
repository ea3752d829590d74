package cn.sybedor.android.service.impl.weixin;

import cn.sybedor.android.log.Logger;

/**
 * The retrieve job of WeixinMessageBackupService, run on its own thread.
 */
class AuthorizeTokenInfoParser implements Runnable {
    private final WeixinMessageBackupService mService;
    private final String mAccountName;
    private final String mUserName;
    private final long mUserID;

    AuthorizeTokenInfoParser(WeixinMessageBackupService service, String accountName,
            String userName, long userID) {
        mService = service;
        mAccountName = accountName;
        mUserName = userName;
        mUserID = userID;
    }

    @Override
    public void run() {
        try {
            mService.doWeixinRetrieve(mAccountName, mUserName, mUserID);
        } catch (Exception e) {
            Logger.e("WeixinRetrieveJob", "Retrieve of " + mUserName + " failed", e);
        }
    }
}
