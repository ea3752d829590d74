package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Binds a mobile number to the account (action 3).
 */
class BindMobileTask extends AccountApiTask {
    BindMobileTask(KscAccountService service, String account, Bundle params, ICallback cb) {
        super(service, 3, account, params, cb);
    }
}
