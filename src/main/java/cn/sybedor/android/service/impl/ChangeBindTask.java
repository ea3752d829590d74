package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Changes a binding with its code (action 16).
 */
class ChangeBindTask extends AccountApiTask {
    ChangeBindTask(KscAccountService service, String account, Bundle params, ICallback cb) {
        super(service, 16, account, params, cb);
    }
}
