package cn.sybedor.android.service.impl;

import android.os.Bundle;

import cn.sybedor.android.service.aidl.ICallback;

/**
 * Runs one call of the account service on its API thread: the action's number, the account,
 * the call's parameters and the caller's callback (see KscAccountService.doApiAction).
 */
class AccountApiTask implements Runnable {
    final KscAccountService mService;
    private final int mAction;
    final String mAccount;
    final Bundle mParams;
    final ICallback mCallback;

    AccountApiTask(KscAccountService service, int action, String account, Bundle params, ICallback cb) {
        mService = service;
        mAction = action;
        mAccount = account;
        mParams = params;
        mCallback = cb;
    }

    @Override
    public void run() {
        mService.doApiAction(mAction, mAccount, mParams, mCallback);
    }
}
