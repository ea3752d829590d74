package cn.sybedor.android.sdk.model.kcloud;

import java.util.Map;

/**
 * A contact the cloud added in a sync: its ids on the server and on the phone.
 */
public class AddContact extends KscRecord {
    public AddContact(Map map) {
        super(map);
    }
}
