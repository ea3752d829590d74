package cn.sybedor.android.service.impl;

import cn.sybedor.android.provider.KssUser;
import cn.sybedor.android.sdk.api.TransmitListener;

/**
 * Keeps the account's used space up to date as files are stored in the cloud.
 */
class DataTransmitListener implements TransmitListener {
    private final KscAccountService mService;
    private final String mAccount;

    DataTransmitListener(KscAccountService service, String account) {
        mService = service;
        mAccount = account;
    }

    @Override
    public void onDataTransmitted(long size) {
        if (size == 0 || mAccount == null) {
            return;
        }
        synchronized (mService) {
            KssUser user = KssUser.getUser(mService.mResolver, mAccount.toLowerCase());
            if (user != null) {
                user.setLong("quota_used", Math.max(0, user.getLong("quota_used")) + size);
                user.commitChange(mService.mResolver);
            }
        }
    }
}
