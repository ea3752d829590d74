package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Verifies a binding with its code (action 14).
 */
class VerifyBindTask extends AccountApiTask {
    VerifyBindTask(KscAccountService service, String account, Bundle params, ICallback cb) {
        super(service, 14, account, params, cb);
    }
}
