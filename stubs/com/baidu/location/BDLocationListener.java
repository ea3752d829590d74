// Stand-in for the Baidu location SDK's listener (SDK not served).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    /** Told when the device joins a hotspot; the stand-in never calls it. */
    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
