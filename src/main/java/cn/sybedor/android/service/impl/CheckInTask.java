package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * The daily check-in of the account (action 1).
 */
class CheckInTask extends AccountApiTask {
    CheckInTask(KscAccountService service, String account, ICallback cb) {
        super(service, 1, account, null, cb);
    }
}
