// Stand-in for the request library com.michael.corelib (not served): reads JSON into a class whose
// fields name their keys with @JsonProperty, on gson. In a class that maps its fields that way, a
// field without the annotation is left as it is; a class with no such field is read by field names.
package com.michael.corelib.internet.core.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.lang.reflect.Field;

public class JsonUtils {

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    JsonProperty property = f.getAnnotation(JsonProperty.class);
                    return property != null ? property.value() : f.getName();
                }
            })
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(JsonProperty.class) == null
                            && mapsByAnnotation(f.getDeclaringClass());
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private static boolean mapsByAnnotation(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(JsonProperty.class)) {
                return true;
            }
        }
        return false;
    }

    /** The object read from json, or null when json is empty or not of that shape. */
    public static <T> T parse(String json, Class<T> clazz) {
        if (json == null || json.trim().length() == 0 || clazz == null) {
            return null;
        }
        T result;
        try {
            result = GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
        if (result instanceof ResponseBase) {
            ((ResponseBase) result).setContent(json);
        }
        return result;
    }
}
