package cn.sybedor.android.sdk.model;

import cn.sybedor.android.utils.JsonParser;

import java.util.List;
import java.util.Map;

/**
 * Makes a model from the reply of the cloud API: {@link #parse(String)} reads the JSON text,
 * {@link #parse(Object)} builds the model from the parsed value (a Map or a List).
 */
public abstract class KscDataParser<T> {

    /** Builds the model from the parsed reply. */
    public abstract T parse(Object data);

    /** Reads the JSON text of the reply and builds the model from it. */
    public T parse(String json) {
        return parse(JsonParser.parse(json));
    }

    /** The reply as a Map; throws IllegalArgumentException when it is something else. */
    protected static Map asMap(Object data) {
        if (data instanceof Map) {
            return (Map) data;
        }
        throw new IllegalArgumentException("Expected a JSON object, got " + describe(data));
    }

    /**
     * The list the reply holds: the reply itself when it is a list, else the list under key, or
     * with a null key the only list among the object's values.
     */
    protected static List asList(Object data, String key) {
        if (data instanceof List) {
            return (List) data;
        }
        if (data instanceof Map) {
            Map map = (Map) data;
            if (key != null) {
                Object value = map.get(key);
                if (value instanceof List) {
                    return (List) value;
                }
            } else {
                List found = null;
                for (Object value : map.values()) {
                    if (value instanceof List) {
                        if (found != null) {
                            throw new IllegalArgumentException("More than one list in the reply");
                        }
                        found = (List) value;
                    }
                }
                if (found != null) {
                    return found;
                }
            }
        }
        throw new IllegalArgumentException("Expected a JSON list"
                + (key == null ? "" : " under \"" + key + "\"") + ", got " + describe(data));
    }

    private static String describe(Object data) {
        return data == null ? "null" : data.getClass().getSimpleName();
    }
}
