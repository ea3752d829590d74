package cn.sybedor.android.sdk.model.kcloud;

import java.util.Map;

/**
 * A contact's ids and version as the cloud lists them for a sync.
 */
public class SimpleContact extends KscRecord {
    public SimpleContact(Map map) {
        super(map);
    }
}
