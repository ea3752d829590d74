package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Uploads the picture file as the account's portrait (action 9).
 */
class UploadPortraitTask extends AccountApiTask {
    UploadPortraitTask(KscAccountService service, String filePath, String account, ICallback cb) {
        super(service, 9, account, params(filePath), cb);
    }

    private static Bundle params(String filePath) {
        Bundle b = new Bundle();
        b.putString("data", filePath);
        return b;
    }
}
