package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link DeletedContacts}.
 */
class DeletedContactsParser extends KscDataParser<DeletedContacts> {
    @Override
    public DeletedContacts parse(Object data) {
        return new DeletedContacts(asList(data, null));
    }
}
