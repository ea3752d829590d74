package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link ShortMessages}.
 */
class ShortMessagesParser extends KscDataParser<ShortMessages> {
    @Override
    public ShortMessages parse(Object data) {
        return new ShortMessages(asList(data, null));
    }
}
