/*
 * Callback that reports whether binding a phone number succeeded or failed.
 */
package com.cyvolio.shortvideolib.phone;

public interface XlpsBindPhoneCallback {
    /**
     * 绑定手机完成回调
     */
    void onBindSuccess();

    void onBindFail();
}
