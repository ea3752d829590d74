// Stand-in for the Easemob (hyphenate) chat SDK's callback (SDK not served): EMClient's login and
// logout answer through it, on a thread of their own.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
