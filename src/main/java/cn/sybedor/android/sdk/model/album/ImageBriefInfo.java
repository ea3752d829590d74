/*
 * Holds the identity fields of an album image record, read from a parsed map: four string keys go
 * through asStringOrThrow, and opVersion becomes a long with -1 as its fallback.
 */
package cn.sybedor.android.sdk.model.album;

import cn.sybedor.android.sdk.model.AbsKscData;

import java.util.Map;

public class ImageBriefInfo extends AbsKscData {
    public final String fileId;
    public final String userId;
    public final String path;
    public final long opVersion;
    public final String fsha;
    
    protected ImageBriefInfo(Map data) {
        fileId = asStringOrThrow(data, "fileId");
        userId = asStringOrThrow(data, "userId");
        path = asStringOrThrow(data, "path");
        opVersion = asNumber(data.get("opVersion"), -1).longValue();
        fsha = asStringOrThrow(data, "fsha");
    }
}
