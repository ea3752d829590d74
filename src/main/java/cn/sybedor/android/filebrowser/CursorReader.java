package cn.sybedor.android.filebrowser;

import android.database.Cursor;

/**
 * Reads the file columns of a file provider row by name (the projection may be in any order). A
 * missing column reads as 0 or null. Times are stored in seconds and returned in milliseconds.
 */
public class CursorReader {

    public int getId(Cursor cursor) {
        int i = cursor.getColumnIndex("_id");
        return i < 0 ? 0 : cursor.getInt(i);
    }

    public String getPath(Cursor cursor) {
        return getString(cursor, "path");
    }

    public String getSha1(Cursor cursor) {
        return getString(cursor, "sha1");
    }

    public long getSize(Cursor cursor) {
        int i = cursor.getColumnIndex("size");
        return i < 0 ? 0L : cursor.getLong(i);
    }

    /** The time the file came into the cloud drive (create_time), in milliseconds. */
    public long getTime(Cursor cursor) {
        int i = cursor.getColumnIndex("create_time");
        return i < 0 ? 0L : cursor.getLong(i) * 1000L;
    }

    private static String getString(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i < 0 ? null : cursor.getString(i);
    }
}
