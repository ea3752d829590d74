/*
 * Hook that runs a phone check from an activity and reports the outcome through the callback.
 */
package com.cyvolio.shortvideolib.phone;

import android.app.Activity;

/**
 * 检查用户是否绑定手机接口
 */
public interface XlpsPhoneCheckListener {
    public void checkPhone(Activity act, XlpsBindPhoneCallback callback);
}
