package cn.sybedor.android.sdk.model.kcloud;

import java.util.Map;

/**
 * A text message kept in the cloud.
 */
public class ShortMessage extends KscRecord {
    public ShortMessage(Map map) {
        super(map);
    }
}
