/*
 * Callback the host app implements to supply a device identifier when asked.
 */
package com.cyvolio.shortvideolib;

public interface XlpsDeviceIdCallback {
    String  getDeviceId();
}
