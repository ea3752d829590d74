package cn.sybedor.android.service.impl;

/**
 * Deals with an account whose token the server refused: renews the token, or marks the account
 * expired and tells the listeners.
 */
class ExpireAccountTask implements Runnable {
    private final KscAccountService mService;
    private final String mAccount;

    ExpireAccountTask(KscAccountService service, String account) {
        mService = service;
        mAccount = account;
    }

    @Override
    public void run() {
        mService.handleExpiredAccount(mAccount);
    }
}
