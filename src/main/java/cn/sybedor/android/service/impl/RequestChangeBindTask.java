package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Asks for the code that changes a binding (action 15).
 */
class RequestChangeBindTask extends AccountApiTask {
    RequestChangeBindTask(KscAccountService service, String account, Bundle params, ICallback cb) {
        super(service, 15, account, params, cb);
    }
}
