package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link ServerContacts}.
 */
class ServerContactsParser extends KscDataParser<ServerContacts> {
    @Override
    public ServerContacts parse(Object data) {
        return new ServerContacts(asList(data, null));
    }
}
