package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Authorizes another app for the account (action 6).
 */
class AuthorizeOtherTask extends AccountApiTask {
    AuthorizeOtherTask(KscAccountService service, String account, Bundle params, ICallback cb) {
        super(service, 6, account, params, cb);
    }
}
