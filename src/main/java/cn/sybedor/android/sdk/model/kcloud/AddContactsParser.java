package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link AddContacts}.
 */
class AddContactsParser extends KscDataParser<AddContacts> {
    @Override
    public AddContacts parse(Object data) {
        return new AddContacts(asList(data, null));
    }
}
