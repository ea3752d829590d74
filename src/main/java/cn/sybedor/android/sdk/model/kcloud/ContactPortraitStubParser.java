package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link ContactPortraitStub}.
 */
class ContactPortraitStubParser extends KscDataParser<ContactPortraitStub> {
    @Override
    public ContactPortraitStub parse(Object data) {
        return new ContactPortraitStub(asMap(data));
    }
}
