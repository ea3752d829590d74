package cn.sybedor.android.utils;

import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Builders of SQL selections and a few database helpers. Selections with '?' take their values
 * as selection arguments; the join/equalTo/like helpers write values as escaped SQL literals.
 * The callers name the same builders in several ways; each group below shares one body.
 */
public final class SqlUtils {

    private SqlUtils() {
    }

    // ---- "column=?" ----

    public static String whereEquals(String column) {
        return column + "=?";
    }

    public static String equalsArg(String column) {
        return whereEquals(column);
    }

    public static String equalsArgument(String column) {
        return whereEquals(column);
    }

    public static String equalsParam(String column) {
        return whereEquals(column);
    }

    public static String equalsSelection(String column) {
        return whereEquals(column);
    }

    public static String buildEqualsSelection(String column) {
        return whereEquals(column);
    }

    /** "c1=? AND c2=? ..." */
    public static String whereAllEquals(String[] columns) {
        if (columns == null || columns.length == 0) {
            return null;
        }
        String[] parts = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            parts[i] = whereEquals(columns[i]);
        }
        return joinWith(" AND ", parts);
    }

    public static String whereAnd(String[] columns) {
        return whereAllEquals(columns);
    }

    public static String buildSelection(String[] columns) {
        return whereAllEquals(columns);
    }

    // ---- "column=<literal>" and LIKE prefix ----

    /** "column=value" with the value written as an escaped literal. */
    public static String whereEquals(String column, Object value) {
        return column + "=" + literal(value);
    }

    public static String equalTo(String column, Object value) {
        return whereEquals(column, value);
    }

    /** "column LIKE 'prefix%'" with LIKE's wildcards in the prefix escaped. */
    public static String likePrefix(String column, String prefix) {
        String escaped = prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        return column + " LIKE " + DatabaseUtils.sqlEscapeString(escaped + "%") + " ESCAPE '\\'";
    }

    public static String likeSelection(String column, String prefix) {
        return likePrefix(column, prefix);
    }

    public static String startsWith(String column, String prefix) {
        return likePrefix(column, prefix);
    }

    public static String whereStartsWith(String column, String prefix) {
        return likePrefix(column, prefix);
    }

    // ---- AND / OR of selections; empty parts are left out ----

    private static String joinWith(String op, String[] parts) {
        if (parts == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int count = 0;
        String single = null;
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            if (count > 0) {
                sb.append(op);
            }
            sb.append('(').append(part).append(')');
            single = part;
            count++;
        }
        if (count == 0) {
            return null;
        }
        return count == 1 ? single : sb.toString();
    }

    public static String and(String... parts) {
        return joinWith(" AND ", parts);
    }

    public static String andJoin(String... parts) {
        return and(parts);
    }

    public static String andSelection(String... parts) {
        return and(parts);
    }

    public static String appendSelection(String... parts) {
        return and(parts);
    }

    public static String combineWhere(String... parts) {
        return and(parts);
    }

    public static String concatSelection(String... parts) {
        return and(parts);
    }

    public static String concatenateWhere(String... parts) {
        return and(parts);
    }

    public static String joinAnd(String... parts) {
        return and(parts);
    }

    public static String joinWhere(String... parts) {
        return and(parts);
    }

    public static String or(String... parts) {
        return joinWith(" OR ", parts);
    }

    public static String orJoin(String... parts) {
        return or(parts);
    }

    public static String orSelection(String... parts) {
        return or(parts);
    }

    public static String joinOr(String... parts) {
        return or(parts);
    }

    // ---- String.format over column names ----

    public static String format(String format, String[] args) {
        return String.format(format, (Object[]) args);
    }

    public static String formatSelection(String format, String[] args) {
        return format(format, args);
    }

    public static String whereFormat(String format, String[] args) {
        return format(format, args);
    }

    // ---- value lists "1,2,'a'" for IN ( ... ); null values are left out ----

    static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return DatabaseUtils.sqlEscapeString(value.toString());
    }

    public static String joinValues(Object... values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (Object v : values) {
                if (v == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(literal(v));
            }
        }
        return sb.toString();
    }

    public static String join(Object... values) {
        return joinValues(values);
    }

    public static String escapeJoin(Object... values) {
        return joinValues(values);
    }

    public static String joinPlaceholders(Object... values) {
        return joinValues(values);
    }

    public static String makePlaceholders(Object... values) {
        return joinValues(values);
    }

    // ---- selection arguments ----

    /** The arrays one after another; null arrays are skipped; null when nothing is left. */
    public static String[] joinArgs(String[][] arrays) {
        if (arrays == null) {
            return null;
        }
        ArrayList<String> all = new ArrayList<String>();
        boolean any = false;
        for (String[] a : arrays) {
            if (a == null) {
                continue;
            }
            any = true;
            for (String s : a) {
                all.add(s);
            }
        }
        return any ? all.toArray(new String[all.size()]) : null;
    }

    public static String[] concatArgs(String[][] arrays) {
        return joinArgs(arrays);
    }

    // ---- database helpers ----

    public static int count(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        return (int) DatabaseUtils.queryNumEntries(db, table, selection, selectionArgs);
    }

    /** Runs an UPDATE/DELETE statement on the table and returns the number of rows it changed. */
    public static int executeUpdate(SQLiteDatabase db, String table, String sql, Object[] bindArgs) {
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            if (bindArgs != null) {
                for (int i = 0; i < bindArgs.length; i++) {
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, bindArgs[i]);
                }
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public static long insertWithOnConflict(SQLiteDatabase db, String table, String nullColumnHack,
            ContentValues values, int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public static long insert(SQLiteDatabase db, String table, String nullColumnHack,
            ContentValues values, int conflictAlgorithm) {
        return insertWithOnConflict(db, table, nullColumnHack, values, conflictAlgorithm);
    }

    /**
     * The blob the query's first row and column holds, as a file to read; null when the query
     * finds no row.
     */
    public static AssetFileDescriptor openBlobFile(SQLiteDatabase db, String query, String[] selectionArgs) {
        try {
            ParcelFileDescriptor pfd = DatabaseUtils.blobFileDescriptorForQuery(db, query, selectionArgs);
            return pfd == null ? null
                    : new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (android.database.sqlite.SQLiteDoneException e) {
            return null;
        }
    }
}
