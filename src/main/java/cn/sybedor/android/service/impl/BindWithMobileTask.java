package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Binds the account to a mobile number with its code (action 11).
 */
class BindWithMobileTask extends AccountApiTask {
    BindWithMobileTask(KscAccountService service, String account, Bundle params, ICallback cb) {
        super(service, 11, account, params, cb);
    }
}
