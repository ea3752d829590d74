/*
 * Wraps a parsed list of deleted-contact maps as DeletedContact objects and exposes them through
 * getDeleteContacts.
 */
package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.sdk.model.KscDataParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeletedContacts extends AbsKscData {

    public static final KscDataParser PARSER = new DeletedContactsParser();

    ArrayList deletedContacts = new ArrayList();

    DeletedContacts(List contacts_src) {
        deletedContacts = new ArrayList();
        // A null or empty source leaves an empty list, so the getter never returns null.
        if (contacts_src == null || contacts_src.size() == 0) {
            return;
        }

        Iterator itr = contacts_src.iterator();

        while (itr.hasNext()) {
            Map src = (Map) itr.next();
            DeletedContact contact = new DeletedContact(src);
            deletedContacts.add(contact);
        }

    }

    /**
     * Returns the internal list itself rather than a copy, so changes made by the caller show up
     * in this object.
     */
    public ArrayList getDeleteContacts() {
        return this.deletedContacts;
    }
}
