package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Deletes the account's other sessions and tokens (action 4).
 */
class DeleteSessionsTask extends AccountApiTask {
    DeleteSessionsTask(KscAccountService service, String account, Bundle params, ICallback cb) {
        super(service, 4, account, params, cb);
    }
}
