package cn.sybedor.android.service.impl.weixin;

import cn.sybedor.android.log.Logger;

/**
 * The backup job of WeixinMessageBackupService, run on its own thread.
 */
class ArticlesParser implements Runnable {
    private final WeixinMessageBackupService mService;
    private final String mAccountName;
    private final String mUserName;
    private final long mUserID;

    ArticlesParser(WeixinMessageBackupService service, String accountName, String userName,
            long userID) {
        mService = service;
        mAccountName = accountName;
        mUserName = userName;
        mUserID = userID;
    }

    @Override
    public void run() {
        try {
            mService.doBackupWeixin(mAccountName, mUserName, mUserID);
        } catch (Exception e) {
            Logger.e("WeixinBackupJob", "Backup of " + mUserName + " failed", e);
        }
    }
}
