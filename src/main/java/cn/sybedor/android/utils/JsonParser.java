package cn.sybedor.android.utils;

import cn.sybedor.android.json.MalformedJsonException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON text into plain Java values: objects become Maps, arrays Lists, numbers Integer,
 * Long or Double, JSON null becomes null. Malformed text throws IllegalArgumentException (its
 * cause a MalformedJsonException).
 */
public final class JsonParser {

    private JsonParser() {
    }

    public static Object parse(Reader reader) {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        try {
            int n;
            while ((n = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed read JSON", e);
        }
        return parse(sb.toString());
    }

    public static Object parse(InputStream in) {
        try {
            return parse(new InputStreamReader(in, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object parse(String json) {
        try {
            Object value = new JSONTokener(json).nextValue();
            return toJava(value);
        } catch (JSONException e) {
            IllegalArgumentException error = new IllegalArgumentException("Malformed JSON");
            error.initCause(new MalformedJsonException(e.getMessage()));
            throw error;
        }
    }

    static Object toJava(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toJava(obj.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value;
    }
}
