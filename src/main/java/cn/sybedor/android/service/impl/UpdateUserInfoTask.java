package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Fetches the account's profile from the server and stores it (action 0).
 */
class UpdateUserInfoTask extends AccountApiTask {
    UpdateUserInfoTask(KscAccountService service, String account, ICallback cb) {
        super(service, 0, account, null, cb);
    }
}
