package cn.sybedor.android.sdk.model.album;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link ImageInfo}.
 */
class ImageInfoParser extends KscDataParser<ImageInfo> {
    @Override
    public ImageInfo parse(Object data) {
        return new ImageInfo(asMap(data));
    }
}
