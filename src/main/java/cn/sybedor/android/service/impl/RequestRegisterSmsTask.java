package cn.sybedor.android.service.impl;

import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

/**
 * Asks the server which number to text, with which text, to register by message; the result
 * holds them under "IAccountService.SMS_CENTER" and "IAccountService.SMS_CONTENT".
 */
class RequestRegisterSmsTask implements Runnable {
    private final KscAccountService mService;
    private final ICallback mCallback;

    RequestRegisterSmsTask(KscAccountService service, ICallback cb) {
        mService = service;
        mCallback = cb;
    }

    @Override
    public void run() {
        Result result = new Result();
        try {
            SybedorApi api = new SybedorApi(mService.mService, mService.generateEmptySession());
            String[] info = api.requestRegisterSms();
            result.getBundle().putString("IAccountService.SMS_CENTER", info[0]);
            result.getBundle().putString("IAccountService.SMS_CONTENT", info[1]);
        } catch (Throwable e) {
            result.setError(e);
        }
        mService.callback(result, mCallback);
    }
}
