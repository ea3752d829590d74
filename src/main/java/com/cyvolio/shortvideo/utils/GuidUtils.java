package com.cyvolio.shortvideo.utils;

import android.content.Context;

import com.cyvolio.shortvideo.common.utils.DeviceIdUtils;

/**
 * The device's guid as the requests send it: the app's device id.
 */
public class GuidUtils {

    public static String getGuid(Context context) {
        return DeviceIdUtils.getDeviceId(context);
    }
}
