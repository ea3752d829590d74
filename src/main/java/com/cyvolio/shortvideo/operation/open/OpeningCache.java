package com.cyvolio.shortvideo.operation.open;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Keeps records of a class annotated as a table ({@link DatabaseTable}) on the device, one JSON
 * text per record, keyed by the field marked {@link DatabaseField}(id = true).
 */
public class OpeningCache {

    /** Picks the records a query or delete applies to. */
    public interface Filter<T> {
        boolean accept(T element);
    }

    private final Context context;
    private final Gson gson = new Gson();

    public OpeningCache(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences table(Class<?> clazz) {
        DatabaseTable table = clazz.getAnnotation(DatabaseTable.class);
        String name = table != null && table.tableName().length() > 0 ? table.tableName() : clazz.getSimpleName();
        return context.getSharedPreferences("orm_" + name, Context.MODE_PRIVATE);
    }

    private static Field idField(Class<?> clazz) {
        for (Field field : clazz.getFields()) {
            DatabaseField column = field.getAnnotation(DatabaseField.class);
            if (column != null && column.id()) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no id field");
    }

    private static String idOf(Object element) {
        try {
            Object id = idField(element.getClass()).get(element);
            return id == null ? null : String.valueOf(id);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Inserts the record, or replaces the one with the same id. */
    public synchronized void save(Object element) {
        String id = idOf(element);
        if (id != null) {
            table(element.getClass()).edit().putString(id, gson.toJson(element)).commit();
        }
    }

    public synchronized void delete(Object element) {
        String id = idOf(element);
        if (id != null) {
            table(element.getClass()).edit().remove(id).commit();
        }
    }

    public synchronized <T> void delete(Class<T> clazz, Filter<T> filter) {
        SharedPreferences.Editor editor = table(clazz).edit();
        for (T element : all(clazz)) {
            if (filter == null || filter.accept(element)) {
                editor.remove(idOf(element));
            }
        }
        editor.commit();
    }

    public synchronized boolean contains(Class<?> clazz, String id) {
        return id != null && table(clazz).contains(id);
    }

    public synchronized <T> List<T> query(Class<T> clazz, Filter<T> filter) {
        List<T> result = new ArrayList<>();
        for (T element : all(clazz)) {
            if (filter == null || filter.accept(element)) {
                result.add(element);
            }
        }
        return result;
    }

    public synchronized <T> List<T> query(Class<T> clazz, Comparator<T> order) {
        List<T> result = all(clazz);
        if (order != null) {
            Collections.sort(result, order);
        }
        return result;
    }

    private <T> List<T> all(Class<T> clazz) {
        List<T> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : table(clazz).getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                T element = gson.fromJson((String) entry.getValue(), clazz);
                if (element != null) {
                    result.add(element);
                }
            }
        }
        return result;
    }
}
