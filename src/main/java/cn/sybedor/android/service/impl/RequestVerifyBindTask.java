package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Asks for the code that verifies a binding (action 13).
 */
class RequestVerifyBindTask extends AccountApiTask {
    RequestVerifyBindTask(KscAccountService service, String account, Bundle params, ICallback cb) {
        super(service, 13, account, params, cb);
    }
}
