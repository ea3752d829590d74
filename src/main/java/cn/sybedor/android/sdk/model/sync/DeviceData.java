package cn.sybedor.android.sdk.model.sync;

import cn.sybedor.android.sdk.model.AbsKscData;

import java.util.Map;

/**
 * A device the account syncs from: its id, name and platform and when it last synced.
 */
public class DeviceData extends AbsKscData {
    public final String deviceId;
    public final String name;
    public final String platform;
    public final long lastSyncTime;

    private DeviceData(String deviceId, String name, String platform, long lastSyncTime) {
        this.deviceId = deviceId;
        this.name = name;
        this.platform = platform;
        this.lastSyncTime = lastSyncTime;
    }

    /** The device described by the map, or null when it has no id. */
    public static DeviceData fromMap(Map map) {
        String id = asString(map, "device_id");
        if (id == null) {
            return null;
        }
        return new DeviceData(id, asString(map, "device"), asString(map, "platform"),
                asNumber(map.get("last_sync_time"), 0).longValue());
    }
}
