package cn.sybedor.android.sdk.model.kcloud;

import java.util.Map;

/**
 * A call-log entry kept in the cloud.
 */
public class CallLog extends KscRecord {
    public CallLog(Map map) {
        super(map);
    }
}
