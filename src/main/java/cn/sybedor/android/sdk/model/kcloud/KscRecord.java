package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.AbsKscData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record of the cloud's contact, message or call-log service, kept as the fields the server
 * sent, and written back the same way.
 */
abstract class KscRecord extends AbsKscData {
    private final Map<String, Object> mFields;

    KscRecord(Map map) {
        mFields = new LinkedHashMap<String, Object>();
        if (map != null) {
            for (Object key : map.keySet()) {
                mFields.put(String.valueOf(key), map.get(key));
            }
        }
    }

    public Object get(String key) {
        return mFields.get(key);
    }

    public String getString(String key) {
        Object v = mFields.get(key);
        return v == null ? null : String.valueOf(v);
    }

    public long getLong(String key, long def) {
        return asNumber(mFields.get(key), def).longValue();
    }

    public Map<String, Object> getFields() {
        return Collections.unmodifiableMap(mFields);
    }

    /** The record as JSON; with withNulls false fields without a value are left out. */
    public JSONObject toJsonObject(boolean withNulls) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : mFields.entrySet()) {
            Object v = e.getValue();
            if (v == null && !withNulls) {
                continue;
            }
            try {
                json.put(e.getKey(), v == null ? JSONObject.NULL : JSONObject.wrap(v));
            } catch (JSONException ex) {
                // keys are never null
            }
        }
        return json;
    }

    public JSONObject toJsonObject() {
        return toJsonObject(false);
    }

    @Override
    public String toString() {
        return toJsonObject(true).toString();
    }
}
