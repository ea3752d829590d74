package cn.sybedor.android.sdk.model;

import java.util.Map;

/**
 * One signed-in session of the account: its id, the device and when it was last active.
 */
public class SessionInfo extends AbsKscData {
    public final String mSID;
    public final String mDevice;
    public final long mTime;

    public SessionInfo(Map map) {
        mSID = asStringOrThrow(map, "sid");
        mDevice = asString(map, "device");
        mTime = asNumber(map.get("time"), 0).longValue();
    }
}
