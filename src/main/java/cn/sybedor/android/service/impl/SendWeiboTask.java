package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Posts the message that adds cloud space for a Weibo share (action 8).
 */
class SendWeiboTask extends AccountApiTask {
    SendWeiboTask(KscAccountService service, String account, Bundle params, ICallback cb) {
        super(service, 8, account, params, cb);
    }
}
