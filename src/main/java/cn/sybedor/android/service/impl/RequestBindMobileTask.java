package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Asks for the code that binds a mobile number (action 18).
 */
class RequestBindMobileTask extends AccountApiTask {
    RequestBindMobileTask(KscAccountService service, String account, Bundle params, ICallback cb) {
        super(service, 18, account, params, cb);
    }
}
