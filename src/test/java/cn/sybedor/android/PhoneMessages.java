package cn.sybedor.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's own message store (the system's "sms" provider, which the host lacks):
 * content://sms, content://sms/inbox (type 1) and content://sms/sent (type 2), with the columns
 * _id, address, body, date, type, read. The radio (CloudDrive.deliverTexts) puts the texts the
 * phone sends and receives here, and a change is told to the observers of content://sms.
 */
public class PhoneMessages extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT,"
                + " date INTEGER, type INTEGER, read INTEGER DEFAULT 0)");
        return true;
    }

    /** The box of the Uri (1 inbox, 2 sent), or 0 for all messages. */
    private static int box(Uri uri) {
        String segment = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        return segment.equals("inbox") ? 1 : segment.equals("sent") ? 2 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        int box = box(uri);
        String where = box == 0 ? selection : "type=" + box + (selection == null ? "" : " AND (" + selection + ")");
        return db.query("sms", projection, where, args, null, null, order == null ? "date DESC" : order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (box(uri) != 0) {
            row.put("type", box(uri));
        }
        long id = db.insert("sms", null, row);
        getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = db.delete("sms", selection, args);
        getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("sms", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/sms";
    }
}
