package cn.sybedor.android.sdk.model.kcloud;

import java.util.Map;

/**
 * The cloud's answer for one uploaded text message (its ids and state).
 */
public class SimpleSmsInfo extends KscRecord {
    public SimpleSmsInfo(Map map) {
        super(map);
    }
}
