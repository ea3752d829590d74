package cn.sybedor.android.utils;

/**
 * The facts about the app and the device that {@link AppInfoUtils} reads.
 */
public enum AppInfoKey {
    APP_NAME,
    APP_VERSION,
    APP_VERSION_CODE,
    CHANNEL,
    DEVICE_ID,
    DEVICE_MODEL,
    OPERATORS,
    PHONE_IMEI,
    PHONE_IMSI,
    PHONE_NUMBER,
    SCREEN_SIZE,
    SDK_VERSION
}
