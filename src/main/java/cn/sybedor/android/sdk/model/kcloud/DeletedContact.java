package cn.sybedor.android.sdk.model.kcloud;

import java.util.Map;

/**
 * A contact the cloud deleted in a sync.
 */
public class DeletedContact extends KscRecord {
    public DeletedContact(Map map) {
        super(map);
    }
}
