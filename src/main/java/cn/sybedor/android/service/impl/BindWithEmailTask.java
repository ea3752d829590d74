package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Binds the account to an e-mail address with its code (action 10).
 */
class BindWithEmailTask extends AccountApiTask {
    BindWithEmailTask(KscAccountService service, String account, Bundle params, ICallback cb) {
        super(service, 10, account, params, cb);
    }
}
