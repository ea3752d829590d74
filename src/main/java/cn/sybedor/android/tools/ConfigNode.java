package cn.sybedor.android.tools;

import org.json.JSONObject;

/**
 * One function switch of the channel configuration ({@link ConfigManager}): whether it is on
 * ("enabled") and its values by name.
 */
public class ConfigNode {

    private final String mName;
    private final JSONObject mValues;

    ConfigNode(String name, JSONObject values) {
        mName = name;
        mValues = values == null ? new JSONObject() : values;
    }

    public String getName() {
        return mName;
    }

    public boolean isEnabled() {
        return mValues.optBoolean("enabled", false);
    }

    /** The value as a number; the default when it is missing or no number. */
    public int getValue(String key, int defValue) {
        return mValues.optInt(key, defValue);
    }

    /** The value as text, null when missing. */
    public String getString(String key) {
        return mValues.has(key) ? mValues.optString(key, null) : null;
    }
}
