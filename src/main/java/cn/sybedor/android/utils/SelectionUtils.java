package cn.sybedor.android.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Selections built for queries through a ContentResolver; the builders are those of
 * {@link SqlUtils}.
 */
public final class SelectionUtils {

    private SelectionUtils() {
    }

    public static String and(String... parts) {
        return SqlUtils.and(parts);
    }

    public static String columnEquals(String column) {
        return SqlUtils.whereEquals(column);
    }

    public static String format(String format, String[] args) {
        return SqlUtils.format(format, args);
    }

    public static String join(Object... values) {
        return SqlUtils.joinValues(values);
    }

    public static String[] concat(String[][] arrays) {
        return SqlUtils.joinArgs(arrays);
    }

    /** The number of rows the selection finds under the Uri. */
    public static int count(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs) {
        Cursor c = resolver.query(uri, new String[] {"_id"}, selection, selectionArgs, null);
        try {
            return c == null ? 0 : c.getCount();
        } finally {
            IoUtils.closeQuietly(null, c);
        }
    }
}
