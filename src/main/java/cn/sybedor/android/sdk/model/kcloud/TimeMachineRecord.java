package cn.sybedor.android.sdk.model.kcloud;

import java.util.Map;

/**
 * One saved state of the contacts in the cloud's history.
 */
public class TimeMachineRecord extends KscRecord {
    public TimeMachineRecord(Map map) {
        super(map);
    }
}
