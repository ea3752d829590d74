package cn.sybedor.android.sdk.model;

import java.util.Map;

/**
 * Reads the reply of the cloud API into {@link ActivitiesInfo}: the activity is the object under
 * "data", or the reply itself when it has none.
 */
class ActivitiesInfoParser extends KscDataParser<ActivitiesInfo> {
    @Override
    public ActivitiesInfo parse(Object data) {
        Map map = asMap(data);
        Object inner = map.get(ActivitiesInfo.KEY_DATA);
        return new ActivitiesInfo(inner instanceof Map ? (Map) inner : map);
    }
}
