package cn.sybedor.android.service.impl;

/**
 * Why a transfer waits: the SD card is missing, no network, no signed-in account, or it may only
 * run over Wi-Fi.
 */
public enum WaitReason {
    sdcard_lose,
    net,
    login,
    wifi
}
