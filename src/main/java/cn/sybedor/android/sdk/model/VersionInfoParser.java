package cn.sybedor.android.sdk.model;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link VersionInfo}.
 */
class VersionInfoParser extends KscDataParser<VersionInfo> {
    @Override
    public VersionInfo parse(Object data) {
        return new VersionInfo(asMap(data));
    }
}
