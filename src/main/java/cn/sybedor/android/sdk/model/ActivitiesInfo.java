/*
 * Holds one activity notice built from a map of server fields: id, title, summary, end time, link
 * and an authentication flag. The package-private constructor reads each field once and every
 * field is final, so an instance never changes after it is built.
 */
package cn.sybedor.android.sdk.model;

import java.util.Map;

public class ActivitiesInfo extends AbsKscData {
    private static final String KEY_AUTHENTICATED = "authenticated";
    private static final String KEY_END_TIME = "endTime";
    private static final String KEY_NOTIFY_ID = "notify_id";
    public static final KscDataParser PARSER = new ActivitiesInfoParser();
    private static final String KEY_STATUS = "status";
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";

    static final Object KEY_DATA = "data";

    public final String mTitle;
    public final String mSummary;
    public final long mEndTime;
    public final String mUrl;
    public final int mId;
    public final boolean mNeedAuth;

    ActivitiesInfo(Map dataMap) {
        if (dataMap == null) {
            throw new IllegalArgumentException(
                    "DataMap can't be null when parse");
        }

        // The second arguments -1, Long.MAX_VALUE and true are what the readers get for id, end
        // time and auth flag when they need a fallback; title and URL go through the throwing
        // reader, while summary does not.
        mId = asNumber(dataMap.get(KEY_NOTIFY_ID), -1).intValue();
        mTitle = asStringOrThrow(dataMap, KEY_TITLE);
        mSummary = asString(dataMap, KEY_SUMMARY);
        mEndTime = asNumber(dataMap.get(KEY_END_TIME), Long.MAX_VALUE)
                .longValue();
        mUrl = asStringOrThrow(dataMap, KEY_URL);
        mNeedAuth = asBoolean(dataMap.get(KEY_AUTHENTICATED), true);
    }
}
