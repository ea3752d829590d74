package cn.sybedor.android.service.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Collects the signed-in users other apps of the family answer with
 * ("cn.sybedor.ACTION_RECEIVE_LOGINED_ACCOUTNS", "accounts") while the authorize service waits
 * for them.
 */
class AuthReceiver extends BroadcastReceiver {

    private final KscAuthorizeService mService;

    AuthReceiver(KscAuthorizeService service) {
        mService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"cn.sybedor.ACTION_RECEIVE_LOGINED_ACCOUTNS".equals(intent.getAction())
                || !mService.mStartReceive) {
            return;
        }
        ArrayList users = intent.getParcelableArrayListExtra("accounts");
        if (users != null) {
            synchronized (mService.mLoginedUsers) {
                mService.mLoginedUsers.addAll(users);
            }
        }
    }
}
