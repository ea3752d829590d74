package cn.sybedor.android.sdk.model.sync;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link DeviceList}.
 */
class DeviceListParser extends KscDataParser<DeviceList> {
    @Override
    public DeviceList parse(Object data) {
        return new DeviceList(asMap(data));
    }
}
