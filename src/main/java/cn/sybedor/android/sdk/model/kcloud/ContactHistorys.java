/*
 * Holds contact history entries by wrapping each raw map of a parsed list in a ServerContact,
 * keeping the list order.
 */
package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.sdk.model.KscDataParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactHistorys extends AbsKscData {

    public static final KscDataParser PARSER = new ContactHistorysParser();

    ArrayList contacts = new ArrayList();

    /**
     * Every element must be a Map or the cast fails; the constructor is package-private.
     */
    ContactHistorys(List contacts_src) {

        Iterator itr = contacts_src.iterator();

        while (itr.hasNext()) {
            Map src = (Map) itr.next();
            ServerContact contact = new ServerContact(src);
            this.contacts.add(contact);
        }

    }
}
