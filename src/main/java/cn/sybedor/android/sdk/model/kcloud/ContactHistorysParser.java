package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link ContactHistorys}.
 */
class ContactHistorysParser extends KscDataParser<ContactHistorys> {
    @Override
    public ContactHistorys parse(Object data) {
        return new ContactHistorys(asList(data, null));
    }
}
