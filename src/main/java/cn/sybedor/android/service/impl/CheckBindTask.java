package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Checks what the account is bound to (action 12).
 */
class CheckBindTask extends AccountApiTask {
    CheckBindTask(KscAccountService service, String account, Bundle params, ICallback cb) {
        super(service, 12, account, params, cb);
    }
}
