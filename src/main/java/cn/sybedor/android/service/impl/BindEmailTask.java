package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Binds an e-mail address to the account (action 2).
 */
class BindEmailTask extends AccountApiTask {
    BindEmailTask(KscAccountService service, String account, Bundle params, ICallback cb) {
        super(service, 2, account, params, cb);
    }
}
