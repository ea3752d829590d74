package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Asks for the code that binds an e-mail address (action 17).
 */
class RequestBindEmailTask extends AccountApiTask {
    RequestBindEmailTask(KscAccountService service, String account, Bundle params, ICallback cb) {
        super(service, 17, account, params, cb);
    }
}
