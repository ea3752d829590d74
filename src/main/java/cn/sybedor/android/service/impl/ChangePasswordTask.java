package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Changes the account's password (action 7) from the old one to the new one.
 */
class ChangePasswordTask extends AccountApiTask {
    ChangePasswordTask(KscAccountService service, String oldPassword, String newPassword,
            String account, ICallback cb) {
        super(service, 7, account, params(oldPassword, newPassword), cb);
    }

    private static Bundle params(String oldPassword, String newPassword) {
        Bundle b = new Bundle();
        b.putString("KscAccountService.OLD_PASSWORD", oldPassword);
        b.putString("KscAccountService.NEW_PASSWORD", newPassword);
        return b;
    }
}
