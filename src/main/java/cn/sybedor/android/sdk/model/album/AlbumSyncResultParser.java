package cn.sybedor.android.sdk.model.album;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link AlbumSyncResult}.
 */
class AlbumSyncResultParser extends KscDataParser<AlbumSyncResult> {
    @Override
    public AlbumSyncResult parse(Object data) {
        return new AlbumSyncResult(asMap(data));
    }
}
