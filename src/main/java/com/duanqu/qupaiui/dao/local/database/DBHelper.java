package com.duanqu.qupaiui.dao.local.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.duanqu.qupaiui.dao.local.client.WhereNode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The editor's local resource database: one table per entity class (named after the class, one
 * column per public field), created when first used. Queries take their values as arguments.
 */
public class DBHelper<T> extends SQLiteOpenHelper {

    public static final String DB_NAME = "qupai_resources.db";
    private static final int VERSION = 1;

    public DBHelper(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == long.class || type == int.class || type == boolean.class || type == Long.class
                || type == Integer.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private void ensureTable(SQLiteDatabase db, Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName()).append(" (");
        List<Field> fields = columns(type);
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(fields.get(i).getName()).append(' ').append(sqlType(fields.get(i).getType()));
        }
        db.execSQL(sql.append(')').toString());
    }

    /** Stores an entity as a new row; returns its row id, or -1. */
    public long insert(T entity) {
        SQLiteDatabase db = getWritableDatabase();
        ensureTable(db, entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(entity.getClass())) {
                Object v = f.get(entity);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else {
                    values.put(f.getName(), String.valueOf(v));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return db.insert(entity.getClass().getSimpleName(), null, values);
    }

    /** The rows matching where (all rows for null), reading only the given columns (all for null). */
    public List<T> query(Class<T> type, String[] columns, WhereNode where, String groupBy, String having,
                         String orderBy, String limit, String offset, boolean distinct) {
        SQLiteDatabase db = getWritableDatabase();
        ensureTable(db, type);
        List<String> args = new ArrayList<>();
        String selection = where == null ? null : where.toSql(args);
        String lim = limit == null ? null : (offset == null ? limit : offset + "," + limit);
        Cursor cursor = db.query(distinct, type.getSimpleName(), columns, selection,
                args.toArray(new String[args.size()]), groupBy, having, orderBy, lim);
        try {
            List<T> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                result.add(read(type, cursor));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /** The first row whose columns equal the given values, or null. */
    public T queryForWhere(Class<T> type, Map<String, Object> values) {
        WhereNode root = null;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            WhereNode leaf = new WhereNode();
            leaf.item = new com.duanqu.qupaiui.dao.local.client.WhereItem<Object>(e.getKey(), e.getValue());
            if (root == null) {
                root = leaf;
            } else {
                WhereNode join = new WhereNode();
                join.left = root;
                join.right = leaf;
                root = join;
            }
        }
        List<T> rows = query(type, null, root, null, null, null, "1", null, false);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private T read(Class<T> type, Cursor cursor) {
        try {
            T entity = type.newInstance();
            for (Field f : columns(type)) {
                int index = cursor.getColumnIndex(f.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == long.class || t == Long.class) {
                    f.set(entity, cursor.getLong(index));
                } else if (t == int.class || t == Integer.class) {
                    f.set(entity, cursor.getInt(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(entity, cursor.getInt(index) != 0);
                } else if (t == float.class) {
                    f.set(entity, cursor.getFloat(index));
                } else if (t == double.class) {
                    f.set(entity, cursor.getDouble(index));
                } else {
                    f.set(entity, cursor.getString(index));
                }
            }
            return entity;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
