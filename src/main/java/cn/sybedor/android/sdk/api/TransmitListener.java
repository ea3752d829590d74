package cn.sybedor.android.sdk.api;

/**
 * Told the size of each file the API stored in or removed from the cloud, to keep the used
 * space up to date (negative when space was freed).
 */
public interface TransmitListener {
    void onDataTransmitted(long size);
}
