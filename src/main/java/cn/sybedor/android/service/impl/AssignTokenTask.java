package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Gives the account a new token (action 5).
 */
class AssignTokenTask extends AccountApiTask {
    AssignTokenTask(KscAccountService service, String account, ICallback cb) {
        super(service, 5, account, null, cb);
    }
}
