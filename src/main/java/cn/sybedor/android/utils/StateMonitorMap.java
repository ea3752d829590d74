package cn.sybedor.android.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The callback lists of state monitors, one for each account and kind of job (type).
 */
public class StateMonitorMap {

    private final Map<String, Object> mMap = new HashMap<String, Object>();

    private static String key(String account, Integer type) {
        return account + "\u0000" + type;
    }

    public Object getWithType(String account, Integer type) {
        return mMap.get(key(account, type));
    }

    public Object get(String account, Integer type) {
        return getWithType(account, type);
    }

    public void putWithType(String account, Integer type, Object value) {
        mMap.put(key(account, type), value);
    }

    public void put(String account, Integer type, Object value) {
        putWithType(account, type, value);
    }

    public Object remove(String account, Integer type) {
        return mMap.remove(key(account, type));
    }

    /** Every list held. */
    public Collection values() {
        return new ArrayList<Object>(mMap.values());
    }

    public void clear() {
        mMap.clear();
    }
}
