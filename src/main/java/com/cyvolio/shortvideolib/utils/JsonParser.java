package com.cyvolio.shortvideolib.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Turns a server reply (JSON text) into the response class whose public fields bear the
 * reply's names. Null or empty text gives null; malformed text throws Gson's
 * JsonSyntaxException, and a reply whose "code" is not 0 (the server refused) throws
 * IllegalStateException, so that callers read the code in their catch.
 */
public class JsonParser {

    private static final Gson GSON = new Gson();

    public static <T> T parseJson2Object(Class<T> clazz, String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        JsonObject reply = GSON.fromJson(json, JsonObject.class);
        if (reply != null && reply.has("code") && reply.get("code").getAsInt() != 0) {
            throw new IllegalStateException("refused: " + reply.get("code"));
        }
        return GSON.fromJson(reply, clazz);
    }
}
