// Stand-in for the Easemob (hyphenate) IM SDK's callback (SDK not served).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
