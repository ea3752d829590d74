/*
 * Builds a list of SessionInfo objects from the maps under the session key of a parsed data map,
 * and keeps the latest_time string.
 */
package cn.sybedor.android.sdk.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SessionArray extends AbsKscData {
    private static final String KEY_SESSION = "session";
    public static final String KEY_LATEST_TIME = "latest_time";

    public static final KscDataParser PARSER = new SessionArrayParser();

    public final ArrayList mSessionInfos = new ArrayList();
    public final String mLatestTime;

    public SessionArray(Map dataMap){
        super();

        // The session entry must be present and be a List of Maps; each element becomes one
        // SessionInfo, in list order.
        List sessions = (List)dataMap.get(KEY_SESSION);

        mLatestTime = asString(dataMap, KEY_LATEST_TIME);

        for(Object obj : sessions){
            Map map = (Map)obj;
            mSessionInfos.add(new SessionInfo(map));
        }
    }
}
