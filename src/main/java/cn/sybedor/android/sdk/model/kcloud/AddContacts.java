/*
 * Wraps each map in a parsed contact-add list as an AddContact and keeps them in response order in
 * one list, which is created empty and never replaced.
 */
package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.sdk.model.KscDataParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddContacts extends AbsKscData {
    
    public static final KscDataParser PARSER = new AddContactsParser();
    
    private final ArrayList addContacts = new ArrayList();
    
    AddContacts(List datas)
    {
        // A null or empty input leaves the list empty rather than null, so getAddContacts never
        // returns null.
        if (datas == null || datas.size() == 0) {
            return;
        }
        Iterator iterator = datas.iterator();
        
        while(iterator.hasNext()) {
            AddContact addContact = new AddContact((Map) iterator.next());
            addContacts.add(addContact);
        }    
    }
    
    public ArrayList getAddContacts() {
        return addContacts;
    }
}
