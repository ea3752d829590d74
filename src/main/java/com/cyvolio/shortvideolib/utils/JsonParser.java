package com.cyvolio.shortvideolib.utils;

import com.google.gson.Gson;

/**
 * Turns a server reply (JSON text) into the response class whose public fields bear the
 * reply's names. Null or empty text gives null; malformed text throws Gson's
 * JsonSyntaxException.
 */
public class JsonParser {

    private static final Gson GSON = new Gson();

    public static <T> T parseJson2Object(Class<T> clazz, String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        return GSON.fromJson(json, clazz);
    }
}
