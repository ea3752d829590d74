package com.common.voicepermission;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the device makes and models that need special handling, from Build.MANUFACTURER and
 * Build.MODEL.
 */
public class DeviceInfoUtil {

    private DeviceInfoUtil() {
    }

    public static boolean isXiaoMi() {
        return manufacturer().contains("xiaomi");
    }

    public static boolean isHtc() {
        return manufacturer().contains("htc");
    }

    /** An OPPO R9 (R9m, R9tm, R9s ...), not an R9 Plus. */
    public static boolean isOppoR9() {
        String model = Build.MODEL == null ? "" : Build.MODEL.toLowerCase(Locale.US).replace(" ", "");
        return manufacturer().contains("oppo") && model.contains("r9") && !model.contains("plus");
    }

    private static String manufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
    }
}
