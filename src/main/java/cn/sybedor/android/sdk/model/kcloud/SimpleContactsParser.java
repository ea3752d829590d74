package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link SimpleContacts}.
 */
class SimpleContactsParser extends KscDataParser<SimpleContacts> {
    @Override
    public SimpleContacts parse(Object data) {
        return new SimpleContacts(asMap(data));
    }
}
