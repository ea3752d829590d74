package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Fetches the account's points (action 19).
 */
class UserPointsTask extends AccountApiTask {
    UserPointsTask(KscAccountService service, String account, ICallback cb) {
        super(service, 19, account, null, cb);
    }
}
