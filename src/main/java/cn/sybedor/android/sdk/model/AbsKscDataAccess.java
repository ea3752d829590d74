package cn.sybedor.android.sdk.model;

import java.util.Map;

/**
 * The value conversions of {@link AbsKscData}, for the parsers of the results that aren't data.
 */
final class AbsKscDataAccess extends AbsKscData {
    private AbsKscDataAccess() {
    }

    static String string(Map map, String key) {
        return asString(map, key);
    }
}
