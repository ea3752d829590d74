/*
 * Single-method callback that delivers the boolean outcome of one video check.
 */
package com.cyvolio.shortvideolib;

// 校验合成视频回调
public interface XunleiCheckVideoCallback {
    void onCheckComplete(boolean isValid);
}
