package cn.sybedor.android.sdk.model;

import java.util.Map;

/**
 * Base of the data the cloud API returns, read from the parsed JSON (Maps, Lists, Numbers,
 * Strings, Booleans). Gives the conversions the models use to read their fields.
 */
public abstract class AbsKscData implements KscResult {

    protected AbsKscData() {
    }

    /** The value under key as text (numbers and booleans are written out), or null. */
    protected static String asString(Map map, String key) {
        if (map == null) {
            return null;
        }
        Object value = map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** The value under key as text; throws IllegalArgumentException when it is missing. */
    protected static String asStringOrThrow(Map map, String key) {
        String value = asString(map, key);
        if (value == null) {
            throw new IllegalArgumentException("Missing value of \"" + key + "\"");
        }
        return value;
    }

    /** The value as a number (text holding a number is read too), else the default. */
    protected static Number asNumber(Object value, Number def) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            try {
                if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
                    return Double.valueOf(s);
                }
                return Long.valueOf(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        return def;
    }

    /** The value as a boolean: true/false, a number (non-zero is true) or such text; else def. */
    protected static boolean asBoolean(Object value, boolean def) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.equalsIgnoreCase("true") || s.equals("1")) {
                return true;
            }
            if (s.equalsIgnoreCase("false") || s.equals("0")) {
                return false;
            }
        }
        return def;
    }
}
